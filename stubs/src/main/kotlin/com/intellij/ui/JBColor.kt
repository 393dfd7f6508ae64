// Stand-in for the IDE host API's theme-aware colours: a JBColor keeps a light and a dark variant
// and shows the light one; the theme is light unless set dark.
package com.intellij.ui

import java.awt.Color

open class JBColor(light: Color, dark: Color) : Color(light.rgb, true) {
  companion object {
    @JvmField val BLACK: Color = JBColor(Color.black, Color.white)
    @JvmField val black: Color = BLACK
    @JvmField val gray: Color = JBColor(Color.gray, Color.gray)
    @JvmStatic fun border(): Color = JBColor(Gray._192, Gray._80)
    @JvmField val GREEN = JBColor(Color.GREEN, Color(98, 150, 85))
    @Volatile private var isDark = false
    @JvmStatic fun isBright() = !isDark
    @JvmStatic fun setDark(dark: Boolean) { isDark = dark }
  }
}

object Gray {
  @JvmField val x00 = Color(0, 0, 0)
  @JvmField val xFF = Color(255, 255, 255)
  @JvmField val _80 = Color(80, 80, 80)
  @JvmField val _192 = Color(192, 192, 192)
}
