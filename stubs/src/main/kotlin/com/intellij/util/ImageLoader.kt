// Stand-in for the IDE host's image loader: the descriptors of an icon path (its dark variant
// "_dark" first when asked for) and images decoded from the bytes given.
package com.intellij.util

import com.intellij.ui.scale.ScaleContext
import java.awt.Image
import java.io.InputStream
import javax.imageio.ImageIO

object ImageLoader {
  const val CACHED_IMAGE_MAX_SIZE: Long = 8L * 1024 * 1024
  private const val DARK = 4

  class Size(var width: Double, var height: Double)

  /** [origUsrSize] is the loaded image's size. */
  class ImageDescriptor(val path: String) {
    val origUsrSize = Size(0.0, 0.0)

    fun loadFromStream(stream: InputStream, cacheKey: Any?, filters: Any?): Image? = ImageIO.read(stream)?.also {
      origUsrSize.width = it.width.toDouble()
      origUsrSize.height = it.height.toDouble()
    }
  }

  class ImageDescriptorList(val descriptors: List<ImageDescriptor>) {
    companion object {
      @JvmStatic fun create(path: String, flags: Int, ctx: ScaleContext): ImageDescriptorList {
        val dot = path.lastIndexOf('.').takeIf { it > path.lastIndexOf('/') } ?: path.length
        val dark = if (flags and DARK != 0) listOf(path.substring(0, dot) + "_dark" + path.substring(dot)) else emptyList()
        return ImageDescriptorList((dark + path).map { ImageDescriptor(it) })
      }
    }
  }
}
