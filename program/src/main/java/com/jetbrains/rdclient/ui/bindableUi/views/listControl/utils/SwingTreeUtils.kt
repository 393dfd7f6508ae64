/*
 * Walks parent links upward from a component and stops before `root`; with a null root it goes on
 * to the topmost ancestor.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils

import com.jetbrains.rdclient.util.TreeTraverse
import java.awt.Component
import kotlin.sequences.Sequence

fun Component.pathToRoot(root: Component? = null): Sequence<Component> =
  TreeTraverse.pathToRoot(this, { it.parent }).takeWhile { it != root }
