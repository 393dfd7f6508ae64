/*
 * Supplies backend action lookups for the bindable UI as a per-project service obtained through
 * getInstance. The base implementation answers null to every group, action and shortcut request,
 * so callers must cope with finding nothing.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project

open class BeActionSupport {
    open fun getBackendActionGroup(backendGroupId: String) : AnAction? {
        return null
    }

    open fun tryFindBackendAction(backendGroupId: String, backendActionId: String): AnAction? {
        return null
    }

    open fun createBackendActionGroup(resharperMenuGroupId: String) : ActionGroup? {
        return null
    }

    open fun getShortcut(action: AnAction) : KeyboardShortcut? {
        return null
    }

    companion object {
        /**
         * Returns the instance registered for this class in the project's service container.
         */
        fun getInstance(project: Project) : BeActionSupport =
            ServiceManager.getService(project, BeActionSupport::class.java)
    }
}
