// Stand-in for the IDE host's dumb-mode service: this host is never dumb; notifications are recorded.
package com.intellij.openapi.project

class DumbService {
  val notifications = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun showDumbModeNotification(message: String) { notifications.add(message) }

  companion object {
    private val services = java.util.WeakHashMap<Project, DumbService>()
    @JvmStatic fun getInstance(project: Project): DumbService = synchronized(services) { services.getOrPut(project) { DumbService() } }
  }
}
