/*
 * Cell colours for grid renderers, taken from the platform's tree colours.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils

import com.intellij.util.ui.UIUtil
import java.awt.Color

class BeGridUI {
  companion object {
    /**
     * hasFocus is ignored here, and true is always passed as the focus flag.
     */
    fun getForeground(isSelected: Boolean, hasFocus: Boolean): Color { return UIUtil.getTreeForeground(isSelected, true) }
    /**
     * Returns null unless the cell is both selected and focused.
     */
    fun getForegroundOverride(isSelected: Boolean, hasFocus: Boolean): Color? { return if(isSelected && hasFocus) getForeground(isSelected, hasFocus) else null }

    fun getBackground(isSelected: Boolean, hasFocus: Boolean): Color { return UIUtil.getTreeBackground(isSelected, hasFocus) }
  }
}
