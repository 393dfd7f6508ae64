// Stand-in for the IDE host API's UI colours and helpers: the Swing look-and-feel defaults.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.UIManager

object UIUtil {
  private fun color(key: String, default: Color): Color = UIManager.getColor(key) ?: default
  @JvmStatic fun getLabelForeground(): Color = color("Label.foreground", Color.black)
  @JvmStatic fun getLabelDisabledForeground(): Color = color("Label.disabledForeground", Color.gray)
  @JvmStatic fun getListBackground(): Color = color("List.background", Color.white)
  @JvmStatic fun getTreeTextBackground(): Color = color("Tree.textBackground", Color.white)
  @JvmStatic fun getTreeForeground(): Color = color("Tree.foreground", Color.black)
  @JvmStatic fun getTreeBackground(): Color = color("Tree.background", Color.white)
  @JvmStatic fun drawImage(g: java.awt.Graphics, image: java.awt.Image, x: Int, y: Int, observer: java.awt.image.ImageObserver?) { g.drawImage(image, x, y, observer) }
  /**
   * The focused flag is ignored here. The IDE gives a selected row a different selection
   * foreground when the tree lacks focus.
   */
  @JvmStatic fun getTreeForeground(selected: Boolean, focused: Boolean): Color =
    if (selected) color("Tree.selectionForeground", Color.white) else getTreeForeground()
  /**
   * The focused flag is ignored here too, whereas the IDE uses an inactive selection background
   * for an unfocused tree.
   */
  @JvmStatic fun getTreeBackground(selected: Boolean, focused: Boolean): Color =
    if (selected) color("Tree.selectionBackground", Color.blue) else getTreeBackground()
  /** The component itself or its nearest ancestor of that class. */
  @JvmStatic fun <T> getParentOfType(cls: Class<out T>, c: java.awt.Component?): T? =
    generateSequence(c) { it.parent }.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }
  @JvmStatic fun isSelectionButtonDown(e: java.awt.event.MouseEvent): Boolean =
    e.modifiersEx and java.awt.event.InputEvent.BUTTON1_DOWN_MASK != 0
}

