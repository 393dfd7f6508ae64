/*
 * Paints a cell text editor's border. When the enclosing TextBoxControl has a "JComponent.outline"
 * client property, it fills four strips of the border thickness in the outline colour for the
 * current focus state. Otherwise it draws the standard one-pixel border on all sides.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.util.ui.UIUtil
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.TextBoxControl
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent

class TextEditorBorder  : SideBorder(JBColor.border(), SideBorder.ALL, 1)  {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    if(c is JComponent) {
      val parent = UIUtil.getParentOfType(TextBoxControl::class.java, c)
      val outline =   (parent?.getClientProperty("JComponent.outline"))?.let {
        // Enum valueOf throws if the name is not an Outline constant.
        DarculaUIUtil.Outline.valueOf(it.toString())
      }
      val hasFocus = parent?.focusTarget?.hasFocus() ?: false
      outline?.setGraphicsColor(g as Graphics2D, hasFocus)
      if(outline!=null)
      {
        g.fillRect(x, y, thickness, height)
        g.fillRect(x, y, width, thickness)
        g.fillRect(x + width - thickness, y, thickness, height)
        g.fillRect(x, y + height - thickness, width, thickness)
      }
      else {
        super.paintBorder(c, g, x, y, width, height)
      }
    }
  }
}
