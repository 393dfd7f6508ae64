// Stand-in for the IDE host's notifications: notifying records the notification, so a test can
// read it.
package com.intellij.notification

import com.intellij.openapi.project.Project
import javax.swing.event.HyperlinkEvent

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(groupId: String, val title: String, val content: String, val type: NotificationType) {
  /** Set for notifications with links. */
  var listener: NotificationListener? = null

  /**
   * This is empty here, while the host's marks the notification expired and hides it.
   */
  fun expire() {}
  fun notify(project: Project?) = Notifications.Bus.notify(this, project)
}

interface NotificationListener {
  fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent)

  /**
   * The flag is ignored and activation is left to subclasses, whereas the host's listener opens
   * the link's URL and can expire the notification.
   */
  abstract class UrlOpeningListener(expireNotification: Boolean) : NotificationListener {
    override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) hyperlinkActivated(notification, event)
    }

    protected abstract fun hyperlinkActivated(notification: Notification, event: HyperlinkEvent)
  }
}

enum class NotificationDisplayType { NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW }

class NotificationGroup(val displayId: String, displayType: NotificationDisplayType, isLogByDefault: Boolean) {
  fun createNotification(title: String, content: String, type: NotificationType, listener: NotificationListener?) =
    Notification(displayId, title, content, type).also { it.listener = listener }
}

interface Notifications {
  object Bus {
    val notified: MutableList<Pair<Notification, Project?>> = java.util.concurrent.CopyOnWriteArrayList()

    @JvmStatic fun notify(notification: Notification, project: Project?) { notified.add(notification to project) }
    @JvmStatic fun notify(notification: Notification) = notify(notification, null)
  }
}
