/*
 * Builds Swing icons from image bytes carried in a list of IconSource entries instead of loading
 * them from resources. ImageLoader expands the path and a scale context into candidate
 * descriptors, and the first one that matches a source with a body and decodes is used, adjusted
 * for HiDPI. getRealIcon and scale both go through the inner cache, which keys icons by a copied
 * scale context and holds them by soft reference, with at most SCALED_ICONS_CACHE_LIMIT entries.
 * If nothing decodes, the result is a shared 1x1 placeholder, not null.
 */
package com.jetbrains.rdclient.icons

import com.intellij.openapi.util.SystemInfo
import com.intellij.reference.SoftReference
import com.intellij.ui.icons.LazyImageIcon
import com.intellij.ui.scale.DerivedScaleType
import com.intellij.ui.scale.ScaleContext
import com.intellij.ui.scale.ScaleType
import com.intellij.util.ImageLoader
import com.intellij.util.ImageLoader.ImageDescriptorList
import com.intellij.util.containers.FixedHashMap
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.JBImageIcon
import com.intellij.util.ui.MultiResolutionImageProvider
import com.jetbrains.rider.model.IconSource

import java.awt.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Collections

import javax.swing.Icon
import javax.swing.ImageIcon

class ProtocolCachedImageIcon(private val originalPath: String,
                              private val isDark: Boolean,
                              private val sources: List<IconSource>) : LazyImageIcon() {
  /**
   * Each instance has its own cache, so copies and dark variants start with an empty cache because
   * they are built through the constructor.
   */
  private val myScaledIconsCache = MyScaledIconsCache()

  override fun getRealIcon(ctx: ScaleContext?): ImageIcon {
    val cached = myRealIcon
    synchronized(myLock) {
      // When the scale context is unchanged, the stored icon is reused if it can be unwrapped;
      // otherwise a new one is built at scale 1.
      if (!updateScaleContext(ctx)) {
        cached?.let { unwrapIcon(it)?.let { icon -> return icon } }
      }
      return myScaledIconsCache.getOrScaleIcon(1f)?.also { result ->
        myRealIcon = if (result.iconWidth < 50 && result.iconHeight < 50)
          result
        else
          SoftReference(result)
      } ?: EMPTY_ICON
    }
  }

  /**
   * Returns either a scaled version of this icon or this icon itself (if the icon cannot be rescaled directly).
   *
   * @param scale the scaling factor (the relative ctx scale)
   * @return the scaled icon
   */
  override fun scale(scale: Float): Icon {
    // A scale of 1 means the current context already fits, so the icon itself is returned and the
    // cache is left untouched.
    if (scale == 1.0f)
      return this
    return myScaledIconsCache.getOrScaleIcon(scale) ?: this
  }

  override fun getDarkIcon(isDark: Boolean): Icon {
    return ProtocolCachedImageIcon(originalPath, isDark, sources)
  }

  /**
   * Tries descriptors in the order ImageDescriptorList returns them. It returns null if no
   * descriptor path matches a source body or if every match fails to decode.
   */
  fun createImage(ctx: ScaleContext, dark: Boolean): Image? {
    var flags = 11
    if (dark) {
      // request the dark variant
      flags = flags or 4
    }
    val descriptors = ImageDescriptorList.create(originalPath, flags, ctx).descriptors
    var image: Image? = null
    for (descriptor in descriptors) {
      // Matching is by exact path equality, with a linear scan of sources for each descriptor.
      val iconSource = sources.find { it.path == descriptor.path }
      val convertedBytes = iconSource?.body
      if (convertedBytes != null) {
        val stream = ByteArrayInputStream(convertedBytes)
        image = descriptor.loadFromStream(stream, null, null)
        if (image != null) {
          // The target size is the original user size times the effective user scale, so a 16-unit
          // icon at scale 2 becomes 32 pixels.
          image = ImageUtil.ensureHiDPI(image, ctx,
                                        descriptor.origUsrSize.width * ctx.getScale(DerivedScaleType.EFF_USR_SCALE),
                                        descriptor.origUsrSize.height * ctx.getScale(DerivedScaleType.EFF_USR_SCALE))
          break
        }
      }
    }
    return image
  }

  override fun getMenuBarIcon(isDark: Boolean): Icon {
    // A multi-resolution image is used only on Mac and only when available; otherwise an identity
    // context is used. Either way, the user scale is forced to 1.
    val useMRI = MultiResolutionImageProvider.isMultiResolutionImageAvailable() && SystemInfo.isMac
    val ctx = if (useMRI) ScaleContext.create() else ScaleContext.createIdentity()
    ctx.setScale(ScaleType.USR_SCALE.of(1.0))
    var image = createImage(ctx, isDark)
    if (image != null && useMRI)
      image = MultiResolutionImageProvider.convertFromJBImage(image)
    return if (image != null) ImageIcon(image) else EMPTY_ICON
  }

  override fun copy(): ProtocolCachedImageIcon {
    return ProtocolCachedImageIcon(originalPath, isDark, sources)
  }

  private inner class MyScaledIconsCache {
    private val scaledIconsCache: MutableMap<ScaleContext, SoftReference<JBImageIcon>>

    init {
      scaledIconsCache = Collections.synchronizedMap(FixedHashMap(SCALED_ICONS_CACHE_LIMIT))
    }

    fun getOrScaleIcon(scale: Float): ImageIcon? {
      var ctx = this@ProtocolCachedImageIcon.scaleContext
      if (scale != 1.0f) {
        // Copies before setting the object scale so the icon's own scaleContext is not mutated.
        ctx = ctx.copy()
        ctx.setScale(ScaleType.OBJ_SCALE.of(scale.toDouble()))
      }
      var icon = SoftReference.dereference(scaledIconsCache.get(ctx))
      if (icon != null) {
        return icon
      }
      val image = createImage(ctx, isDark)
      icon = if (image == null) EMPTY_ICON else JBImageIcon(image)
      // Estimates 4 bytes per pixel, so a 16x16 icon counts as 1024 bytes. Only icons below
      // CACHED_IMAGE_MAX_SIZE are cached.
      val imageBytes = 4L * icon.iconWidth * icon.iconHeight
      if (imageBytes < ImageLoader.CACHED_IMAGE_MAX_SIZE) {
        // cache by copied context
        ctx = ctx.copy()
        scaledIconsCache[ctx] = SoftReference(icon)
      }

      return icon
    }
  }

  companion object {
    private val EMPTY_ICON = object : JBImageIcon(ImageUtil.createImage(1, 1, BufferedImage.TYPE_3BYTE_BGR)) {
      override fun toString(): String {
        return "Empty icon " + super.toString()
      }
    }

    private const val SCALED_ICONS_CACHE_LIMIT = 5
  }

}
