/*
 * Keeps each open editor's traffic-light icon and error stripe in step with the backend daemon
 * state. For every opened editor, it finds the document's RdMarkupModel and subscribes to its
 * daemon state. Each state change repaints both indicators. The subscription lasts only as long as
 * that editor, which itself sits inside the component lifetime.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.codeInsight.daemon.impl.ErrorStripeUpdateManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.RdMarkupModel

class FrontendErrorStripeUpdateManager(project: Project) : LifetimedProjectComponent(project) {
    init {
        val editorHost = FrontendTextControlHost.getInstance(project)
        editorHost.openedEditors.view(componentLifetime) { lifetime, id, editor ->
            val document = FrontendDocumentHost.getInstance(project).getEditableEntityOrThrow(id.documentId)
            // Editors whose markup is unset or not an RdMarkupModel are skipped, and no
            // subscription is made.
            val markupModel = document.markup.valueOrNull as? RdMarkupModel ?: return@view
            // A hard cast: any other markup model type throws ClassCastException here.
            val editorMarkupModel = editor.markupModel as EditorMarkupModelImpl

            markupModel.daemon.state.advise(lifetime) { backendDaemonState ->
                if (logger.isTraceEnabled) {
                    logger.trace("Repainting traffic light because of daemon status change to $backendDaemonState")
                }

                editorMarkupModel.repaintTrafficLightIcon()

                ErrorStripeUpdateManager.getInstance(project).repaintErrorStripePanel(editor)
            }
        }
    }

    companion object {
        val logger = Logger.getInstance(FrontendErrorStripeUpdateManager::class.java)
    }
}
