// Stand-in for the IDE host's notifications: notifying records the notification, so a test can
// read it.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType)

interface Notifications {
  object Bus {
    val notified: MutableList<Pair<Notification, Project?>> = java.util.concurrent.CopyOnWriteArrayList()

    @JvmStatic fun notify(notification: Notification, project: Project?) { notified.add(notification to project) }
    @JvmStatic fun notify(notification: Notification) = notify(notification, null)
  }
}
