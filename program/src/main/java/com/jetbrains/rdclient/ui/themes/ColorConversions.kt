/*
 * Converts a model RGBA color into a java.awt.Color and keeps its alpha channel.
 */
@file:JvmName("ColorHostKt")

package com.jetbrains.rdclient.ui.themes

import com.jetbrains.rider.model.RgbaColor
import java.awt.Color

fun RgbaColor.rgbaToColor() = Color(red, green, blue, alpha)
