/*
 * Defines an extension point for handlers that receive a project, an action string and the
 * hyperlink event of a notification link, returning a Boolean.
 */
package com.jetbrains.rdclient.ui

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import javax.swing.event.HyperlinkEvent

interface NotificationLinkHandler {
    fun handleNotificationLink(project: Project, action: String, event: HyperlinkEvent): Boolean

    companion object {
        val EP_NAME: ExtensionPointName<NotificationLinkHandler> =
            ExtensionPointName.create<NotificationLinkHandler>("com.intellij.rdclient.notificationLinkHandler")
    }
}
