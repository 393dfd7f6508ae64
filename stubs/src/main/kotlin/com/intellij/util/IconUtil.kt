// Stand-in for the IDE host API's common icons (plain coloured squares).
package com.intellij.util

import com.intellij.icons.ColorIcon
import java.awt.Color
import javax.swing.Icon

object IconUtil {
  @JvmStatic fun getAddIcon(): Icon = ColorIcon(Color.green, "Add")
  @JvmStatic fun getRemoveIcon(): Icon = ColorIcon(Color.red, "Remove")
  @JvmStatic fun getMoveUpIcon(): Icon = ColorIcon(Color.gray, "MoveUp")
  @JvmStatic fun getMoveDownIcon(): Icon = ColorIcon(Color.gray, "MoveDown")
  @JvmStatic fun getEditIcon(): Icon = ColorIcon(Color.blue, "Edit")
  /**
   * showSize is ignored in this stub, so the icon is always the same square; the host builds a
   * different empty icon when the flag is set.
   */
  @JvmStatic fun getEmptyIcon(showSize: Boolean): Icon = ColorIcon(Color(0, 0, 0, 0), "Empty")
  @JvmStatic fun toImage(icon: Icon): java.awt.Image =
    java.awt.image.BufferedImage(maxOf(icon.iconWidth, 1), maxOf(icon.iconHeight, 1), java.awt.image.BufferedImage.TYPE_INT_ARGB)
      .also { image -> image.createGraphics().let { icon.paintIcon(null, it, 0, 0); it.dispose() } }
}
