/*
 * Provides an action that opens the tracing scenarios dialog. Construction schedules startup work
 * on the UI thread, which loads scenario holders and shows a warning if any scenario is enabled.
 * It also resyncs the registry to the logger whenever the client's model components change. The
 * warning's links either clear the saved scenarios or open the dialog.
 */
package com.jetbrains.rdclient.diagnostics

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent

import javax.swing.event.HyperlinkEvent

class LogTraceScenariosAction : AnAction(), DumbAware {
    init {
        ApplicationManager.getApplication().invokeLater {
            loadTraceScenarioHolders()

            val registry = LogTraceScenariosRegistry.getInstance()
            val disable = "Disable"
            val configure = "Configure..."
            if (registry.enabledScenarios().isNotEmpty()) {
                GROUP.createNotification(
                    "Several tracing scenarios are enabled",
                    "Extensive logging may affect performance.<br/><a href='$configure'>$configure</a> &emsp;<a href='$disable'>$disable</a>",
                    NotificationType.WARNING,
                    object : NotificationListener.UrlOpeningListener(true) {
                        override fun hyperlinkActivated(notification: Notification, event: HyperlinkEvent) {
                            notification.expire()
                            // Links are told apart by their href, which is the same literal as the
                            // label, so these comparisons depend on the strings used in the HTML
                            // above.
                            if (event.description == disable) {
                                registry.save(emptyList())
                            } else if (event.description == configure) {
                                LogTraceScenariosDialog(null).show()
                            }
                        }
                    }).notify(null)
            }

            // Uses the eternal lifetime, so the subscription lasts as long as the application, and
            // each change's arguments are ignored.
            RdClientProtocolComponent.allModelComponents.advise(Lifetime.eternal) { _, _ ->
                registry.synchronizeToLogger()
            }
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        LogTraceScenariosDialog(e.project).show()
    }
}
