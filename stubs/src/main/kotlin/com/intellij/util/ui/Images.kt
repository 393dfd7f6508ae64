// Stand-in for the IDE host's image helpers and icons: plain Swing images at scale 1.
package com.intellij.util.ui

import com.intellij.ui.scale.ScaleContext
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import java.awt.image.BufferedImage
import java.awt.image.ImageObserver
import javax.swing.Icon
import javax.swing.ImageIcon

object ImageUtil {
  @JvmStatic fun createImage(width: Int, height: Int, type: Int): BufferedImage = BufferedImage(width, height, type)
  /**
   * Returns the image unchanged whatever ctx holds, unlike the host, which wraps it as a HiDPI
   * image when the context scales it.
   */
  @JvmStatic fun ensureHiDPI(image: Image?, ctx: ScaleContext, userWidth: Double, userHeight: Double): Image? = image
}

object MultiResolutionImageProvider {
  @JvmStatic fun isMultiResolutionImageAvailable() = false
  @JvmStatic fun convertFromJBImage(image: Image): Image = image
}

open class JBImageIcon(image: Image) : ImageIcon(image)

abstract class JBCachingScalableIcon<T : JBCachingScalableIcon<T>> : Icon {
  abstract fun copy(): T
}

class EmptyIcon private constructor(private val size: Int) : Icon {
  fun withIconPreScaled(preScaled: Boolean) = this
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = size
  override fun getIconHeight() = size

  companion object {
    @JvmStatic fun create(size: Int) = EmptyIcon(size)
  }
}

/** A square of [color]. */
class ColorIcon(private val size: Int, val color: Color, border: Boolean) : Icon {
  /**
   * border is ignored in this stub, so no outline is drawn; the host's ColorIcon draws one when it
   * is asked.
   */
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) { g.color = color; g.fillRect(x, y, size, size) }
  override fun getIconWidth() = size
  override fun getIconHeight() = size
}
