/*
 * Debug action that dumps the active editor's highlighter tree twice, once from the frontend and
 * once from the backend, and shows both dumps in a text diff. It does nothing when the event
 * carries no project or editor.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rd.platform.internal.RdInternalShowTextDiffManager
import com.jetbrains.rd.platform.internal.TextDiffPresentationData
import com.jetbrains.rdclient.daemon.util.getBackendDumpSync
import com.jetbrains.rdclient.daemon.util.getFrontendDump

internal class CompareBackendAndFrontendHighlighterTrees() : DumpAction("Compare Backend & Frontend Trees") {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return

        val frontendTree = getFrontendDump(editor, true)

        // The backend dump is fetched synchronously, so the diff opens only after the backend has
        // answered.
        val backendTree = getBackendDumpSync(editor, true)

        // Backend goes on the left and frontend on the right, matching the diff title.
        val backendData = TextDiffPresentationData("Backend Tree", backendTree)
        val frontendData = TextDiffPresentationData("Frontend Tree", frontendTree)

        RdInternalShowTextDiffManager.showDiff(project, "Compare Backend vs Frontend Trees", backendData, frontendData)
    }
}
