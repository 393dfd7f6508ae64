// Stand-in for the IDE host's lazily made image icon: the real icon is made on first use for the
// current scale context and kept (directly or softly) until the context changes.
package com.intellij.ui.icons

import com.intellij.ui.scale.ScaleContext
import java.awt.Component
import java.awt.Graphics
import java.lang.ref.Reference
import javax.swing.Icon
import javax.swing.ImageIcon

abstract class LazyImageIcon : Icon {
  @Volatile protected var myRealIcon: Any? = null
  protected val myLock = Any()
  protected var scaleContext: ScaleContext = ScaleContext.create()
    private set

  /** True when [ctx] differs from the current context, which it then replaces. */
  protected fun updateScaleContext(ctx: ScaleContext?): Boolean {
    if (ctx == null || ctx == scaleContext) return false
    scaleContext = ctx.copy()
    return true
  }

  protected fun unwrapIcon(icon: Any): ImageIcon? = (if (icon is Reference<*>) icon.get() else icon) as? ImageIcon

  protected abstract fun getRealIcon(ctx: ScaleContext?): ImageIcon
  abstract fun scale(scale: Float): Icon
  abstract fun getDarkIcon(isDark: Boolean): Icon
  abstract fun getMenuBarIcon(isDark: Boolean): Icon
  abstract fun copy(): Icon

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = getRealIcon(null).paintIcon(c, g, x, y)
  override fun getIconWidth() = getRealIcon(null).iconWidth
  override fun getIconHeight() = getRealIcon(null).iconHeight
}
