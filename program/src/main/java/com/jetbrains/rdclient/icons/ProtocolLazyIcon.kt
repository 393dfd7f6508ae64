/*
 * Shows a placeholder, either the base icon or an empty 16-pixel icon, and on each paint asks a
 * remote call to compute the IconModel for param, swapping it in once the answer arrives.
 * invalidator supplies a timestamp: a call starts only when it differs from the last requested
 * one, and a result is applied only if it has not moved since. An AtomicBoolean keeps at most one
 * call outstanding and is cleared on every outcome.
 */
package com.jetbrains.rdclient.icons

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBCachingScalableIcon
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rider.model.IconModel

import java.awt.Component
import java.awt.Graphics
import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.Icon

class ProtocolLazyIcon<T>(
  private val iconHost: FrontendIconHost,
  baseIcon: Icon?,
  private val param: T,
  private val evaluator: IRdCall<T, IconModel>,
  private val invalidator: (ProtocolLazyIcon<T>) -> Long
) : JBCachingScalableIcon<ProtocolLazyIcon<T>>() {
  private var currentIcon: Icon = baseIcon ?: EMPTY_ICON

  /**
   * Copies share this same instance, so an icon and its copies do not issue parallel requests.
   */
  private var requested = AtomicBoolean()
  private var currentTimestamp = -1L

  private fun requestIcon() {
    val lifetime = iconHost.project.lifetime
    if (lifetime.isNotAlive) return

    val requestTimestamp = invalidator(this)

    // The same timestamp means this state was already requested. If invalidator returns 7 on two
    // paints, the second paint does nothing.
    if (requestTimestamp == currentTimestamp) return
    if (!requested.compareAndSet(false, true)) {
      // we already have some waiting results. adding a waiting task won't help
      return
    }
    currentTimestamp = requestTimestamp

    evaluator.start(lifetime, param).result.adviseOnce(lifetime) {
      when (it) {
        is RdTaskResult.Success -> {
          val iconModel = it.value
          // A result for an outdated timestamp is dropped. currentTimestamp keeps the old value,
          // so the next paint sees a difference and requests again.
          if (requestTimestamp == invalidator(this)) {
            if (iconModel != null) {
              currentIcon = iconHost.toIdeaIcon(iconModel)
            }
          }
          requested.set(false)
        }
        is RdTaskResult.Cancelled -> {
          requested.set(false)
        }
        is RdTaskResult.Fault -> {
          LOG.error("evaluation faulted. evaluator: $evaluator, ${it.error}")
          requested.set(false)
        }
      }
    }
  }

  override fun getIconHeight(): Int {
    return currentIcon.iconHeight
  }

  override fun getIconWidth(): Int {
    return currentIcon.iconWidth
  }

  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {
    requestIcon()
    // Paints the current icon at once, so a newly arrived icon shows only on a later paint.
    currentIcon.paintIcon(c, g, x, y)
  }

  override fun copy(): ProtocolLazyIcon<T> {
    val icon = ProtocolLazyIcon(iconHost, currentIcon, param, evaluator, invalidator)
    icon.requested = requested
    icon.currentTimestamp = currentTimestamp
    return icon
  }

  companion object {
    val EMPTY_ICON = EmptyIcon.create(16).withIconPreScaled(false)

    private val LOG = Logger.getInstance(ProtocolLazyIcon::class.java)

  }
}
