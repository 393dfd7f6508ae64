// Stand-in for the IDE host's composite icons and theme colours: a row paints its icons side by
// side, a layered icon paints its layers over each other; the theme is light unless set dark.
package com.intellij.ui

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Rectangle
import javax.swing.Icon

class RowIcon(vararg icons: Icon) : Icon {
  val allIcons = icons.toList()
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    var left = x
    for (icon in allIcons) { icon.paintIcon(c, g, left, y); left += icon.iconWidth }
  }
  override fun getIconWidth() = allIcons.sumOf { it.iconWidth }
  override fun getIconHeight() = allIcons.maxOfOrNull { it.iconHeight } ?: 0
}

class LayeredIcon(layerCount: Int) : Icon {
  val allLayers = arrayOfNulls<Icon>(layerCount)
  fun setIcon(icon: Icon, layer: Int) { allLayers[layer] = icon }
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = allLayers.forEach { it?.paintIcon(c, g, x, y) }
  override fun getIconWidth() = allLayers.maxOfOrNull { it?.iconWidth ?: 0 } ?: 0
  override fun getIconHeight() = allLayers.maxOfOrNull { it?.iconHeight ?: 0 } ?: 0
}

class JBColor(regular: Color, private val dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val GREEN = JBColor(Color.GREEN, Color(98, 150, 85))
    @Volatile private var isDark = false
    @JvmStatic fun isBright() = !isDark
    @JvmStatic fun setDark(dark: Boolean) { isDark = dark }
  }
}

/** A component that paints children itself and knows where each is. */
interface PaintingParent {
  fun getChildRec(c: Component): Rectangle?
}
