/*
 * Overrides the platform auto-popup controller so completion popups are scheduled locally only
 * when the editor's language is unknown, no backend instance exists, or the backend does not
 * handle completion.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.AutoPopupControllerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.getLanguage

class FrontendAutoPopupController(private val project: Project) : AutoPopupControllerImpl(project) {
    override fun scheduleAutoPopup(editor: Editor) {
        // A null backend falls through to the inherited scheduling.
        val backend = IdeBackend.tryGetInstance(project)
        val language = editor.getLanguage()
        when {
            // The backend drives completion, so no local auto-popup is scheduled
            language != null && backend != null && backend.useBackendCompletion() -> {}
            else -> super.scheduleAutoPopup(editor)
        }
    }
}
