package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.services.IdeBackend

/**
 * Starts a backend completion session in the focused text control ahead of time, e.g. as a char
 * is about to be typed, so the items are ready when the lookup is shown.
 */
class PreemptiveCompletionHost(private val project: Project) {
    companion object {
        private val logger = Logger.getInstance(PreemptiveCompletionHost::class.java)

        fun getInstance(project: Project): PreemptiveCompletionHost = project.getService(PreemptiveCompletionHost::class.java)
    }

    val hasSession: Boolean get() = FrontendCompletionHost.getInstance(project).hasSession

    fun ensureCompletionIsRunning(type: CompletionType, invocationCount: Int, isAutoPopup: Boolean) {
        val completionHost = FrontendCompletionHost.getInstance(project)
        if (completionHost.hasSession) return
        val textControlId = IdeBackend.getInstance(project).solution.editors.focusedTextControlSession.value ?: return
        logger.trace { "starting preemptive completion in $textControlId" }
        completionHost.startSession(textControlId, type, invocationCount, isAutoPopup)
    }
}
