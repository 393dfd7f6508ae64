/*
 * Holds a tree-grid line with its LifetimeDefinition; toString joins the line's content with
 * spaces, and toLog appends the propsToLog output.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.platform.ui.bedsl.extensions.contentToString
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class TreeGridUserObject(val lifetimeDef: LifetimeDefinition, val line: BeTreeGridLine) {
  override fun toString(): String = line.contentToString(" ", "")
  fun toLog(): String = "$this (${line.propsToLog()})"
}
