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
  @JvmStatic fun getEmptyIcon(showSize: Boolean): Icon = ColorIcon(Color(0, 0, 0, 0), "Empty")
}
