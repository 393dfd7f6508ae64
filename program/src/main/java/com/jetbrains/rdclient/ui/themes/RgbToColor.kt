/*
 * Converts a model RGB color into an opaque java.awt.Color.
 */
package com.jetbrains.rdclient.ui.themes

import com.jetbrains.rider.model.RgbColor
import java.awt.Color

fun RgbColor.rgbToColor() = Color(red, green, blue)
