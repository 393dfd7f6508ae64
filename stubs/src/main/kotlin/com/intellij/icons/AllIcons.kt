// Stand-in for the IDE host API's icon set: plain coloured squares.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class ColorIcon(private val color: Color, private val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) { g.color = color; g.fillRect(x, y, 12, 12) }
  /**
   * Always 12 pixels square, unlike the host's General icons, which are 16-pixel images.
   */
  override fun getIconWidth() = 12
  override fun getIconHeight() = 12
  override fun toString() = name
}

object AllIcons {
  object General {
    @JvmField val InspectionsOK: Icon = ColorIcon(Color.GREEN, "InspectionsOK")
    @JvmField val Filter: Icon = ColorIcon(Color.GRAY, "Filter")
    @JvmField val OpenDisk: Icon = ColorIcon(Color.GRAY, "OpenDisk")
    @JvmField val Reset: Icon = ColorIcon(Color.GRAY, "Reset")
    @JvmField val GearPlain: Icon = ColorIcon(Color.GRAY, "GearPlain")
    @JvmField val ArrowDown: Icon = ColorIcon(Color.GRAY, "ArrowDown")
  }
}
