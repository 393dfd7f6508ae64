// Stand-in for the IDE host API's colour helpers: only the members the project calls.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  /** Dark when the perceived brightness is below the middle. */
  @JvmStatic fun isDark(c: Color) = (0.299 * c.red + 0.587 * c.green + 0.114 * c.blue) < 128
}
