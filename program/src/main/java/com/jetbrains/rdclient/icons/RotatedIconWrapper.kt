/*
 * Wraps a static icon into one that spins while it is painted. Each paint draws the static image
 * rotated by an angle taken from the clock, then asks for another repaint so the animation keeps
 * going. Repaint requests leave the painting thread through a one-thread pool executor, then pass
 * through a shared runnable merger that hands them to the event dispatch thread. They end in one
 * shared scheduler that batches dirty components and repaints them together. All rotated icons
 * share these companion objects, so a single alarm batches the repaints of every spinning icon.
 */
package com.jetbrains.rdclient.icons

import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.PaintingParent
import com.intellij.ui.tabs.impl.TabLabel
import com.intellij.util.Alarm
import com.intellij.util.IconUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.containers.TransferToEDTQueue
import com.intellij.util.ui.UIUtil
import com.jetbrains.rider.model.RotatedIconModel
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.SwingUtilities

class RotatedIconWrapper(iconNode: RotatedIconModel, iconHost: FrontendIconHost) : IconWrapper {
  private val myStaticIcon: Icon

  init {
    myStaticIcon = iconHost.createWrapper(iconNode.staticNode).createIcon()
  }

  override fun createIcon(): Icon {
    return RotatedIcon(myStaticIcon)
  }

  class RotatedIcon
  constructor(val staticIcon: Icon, val speedFactor: Int = 5, val direction: Int = 1) : Icon {

    companion object {
      val ourRepaintScheduler = RepaintScheduler()
      private val ourIconsCalculatingExecutor = AppExecutorUtil.createBoundedApplicationPoolExecutor("IconsCalculatingExecutor", 1)
      val ourLaterInvocator = TransferToEDTQueue.createRunnableMerger("Rotated icon later invocator", 200)

      /**
       * Returns the nearest enclosing list, tree, table, combo box or tab label, checked in that
       * order, so the repaint covers that container; with none of these around, the component
       * itself is the target.
       */
      private fun getTarget(c: Component): Component {
        return SwingUtilities.getAncestorOfClass(JList::class.java, c) ?:
               SwingUtilities.getAncestorOfClass(JTree::class.java, c) ?:
               SwingUtilities.getAncestorOfClass(JTable::class.java, c) ?:
               SwingUtilities.getAncestorOfClass(JComboBox::class.java, c) ?:
               SwingUtilities.getAncestorOfClass(TabLabel::class.java, c) ?: c
      }

      /**
       * Rotates a copy of the graphics context about the icon's centre, so the caller's transform
       * stays untouched; a 16x16 icon at (0,0) pivots on (8.0, 8.0).
       */
      private fun Icon.paintRotatedIcon(c: Component, g: Graphics, x: Int, y: Int, angle: Double) {
        var cx = x + iconWidth / 2.0
        var cy = y + iconHeight / 2.0
        val gg = g.create() as Graphics2D
        gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        gg.rotate(angle, cx, cy)
        UIUtil.drawImage(gg, IconUtil.toImage(this), x, y, c)
        gg.dispose()
      }
    }

    override fun paintIcon(c: Component, g: Graphics, x: Int, y: Int) {
      // Milliseconds divided by speedFactor give degrees, so with the default 5 the icon turns one
      // degree every 5 ms, a full turn every 1.8 s; direction -1 turns it the other way.
      val now = System.nanoTime() / 1000 / 1000
      val time = now / speedFactor
      val angle = Math.toRadians((time % 360).toDouble()) * direction
      staticIcon.paintRotatedIcon(c, g, x, y, angle)
      // Each paint schedules the next one, so the icon keeps spinning only as long as it keeps
      // being painted.
      requestRepaint(c, x, y);
    }

    private fun requestRepaint(c: Component, x: Int, y: Int) {
      val target = RotatedIcon.getTarget(c)
      // The child rectangle is read now on the painting thread, relative to the painting parent; a
      // null rectangle later means a full repaint of the target.
      val paintingParent = SwingUtilities.getAncestorOfClass(PaintingParent::class.java, c)
      val paintingParentRec = (paintingParent as PaintingParent?)?.getChildRec(c)

      ourIconsCalculatingExecutor.execute {
        ourLaterInvocator.offer(
          Runnable {
            // The window check runs only when the merged runnable executes, so it sees whether the
            // target is still shown at that moment.
            var actualTarget: Component? = target
            // fall back to the painting parent when the target is no longer shown in a window
            if (actualTarget != null && SwingUtilities.getWindowAncestor(actualTarget) == null) {
              actualTarget = if (paintingParent == null || SwingUtilities.getWindowAncestor(paintingParent) == null) null else paintingParent
            }

            if (actualTarget == null) return@Runnable

            ourRepaintScheduler.pushDirtyComponent(
              actualTarget, paintingParentRec)
          })
      }
    }

    override fun getIconWidth() = staticIcon.iconWidth
    override fun getIconHeight() = staticIcon.iconHeight

    private class RepaintRequest(val component: Component, val rectangle: Rectangle?)

    // collects dirty components and repaints them together after a short delay
    class RepaintScheduler {
      private val myAlarm = Alarm()
      private val myQueue = LinkedHashSet<RepaintRequest>()

      internal fun pushDirtyComponent(c: Component, rec: Rectangle?) {
        // The queue has no locking, so every push must come from the event dispatch thread.
        ApplicationManager.getApplication().assertIsDispatchThread()

        // Cancelling and re-adding restarts the 50 ms delay, so the batch is repainted 50 ms after
        // the last push, in insertion order, and then cleared.
        myAlarm.cancelAllRequests()
        myAlarm.addRequest(Runnable {
          for (request in myQueue) {
            val r = request.rectangle
            if (r == null) {
              request.component.repaint()
              continue
            }

            request.component.repaint(r.x, r.y, r.width, r.height)
          }
          myQueue.clear()
        }, 50)
        myQueue.add(RepaintRequest(c, rec))
      }
    }
  }
}
