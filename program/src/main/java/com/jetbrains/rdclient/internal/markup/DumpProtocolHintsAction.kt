/*
 * Shows a diff between the backend's dump of hint highlighters and the inlays the editor's inlay
 * model currently holds, so the two sides can be compared. The action builds one text presentation
 * per side and passes both to the internal diff viewer.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rd.platform.internal.RdInternalShowTextDiffManager
import com.jetbrains.rd.platform.internal.TextDiffPresentationData
import com.jetbrains.rdclient.daemon.util.annotateTextWithInlays
import com.jetbrains.rdclient.daemon.util.getBackendDumpSync
import com.jetbrains.rider.model.InlayHighlighterModel

class DumpProtocolHintsAction : DumpAction("Dump Hints") {

  override fun actionPerformed(e: AnActionEvent) {
    // Without an editor in the data context the action does nothing.
    val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return

    // Only inlay highlighters are included in the backend dump
    val highlightersDump = getBackendDumpSync(editor, true) { highlighterModel ->
      if (highlighterModel is InlayHighlighterModel) "inlay" else null
    }
    val backendToEditor = TextDiffPresentationData("Backend Version", highlightersDump)

    val inlaysModel = editor.inlayModel
    val document = editor.document
    // The range from 0 to the text length covers the whole document. Invalid inlays are dropped so
    // that only live ones are annotated into the text.
    val inlays = inlaysModel.getInlineElementsInRange(0, document.textLength).filter { it.isValid }
    val inlaysDump = editor.document.text.annotateTextWithInlays(inlays)
    val inlaysTab = TextDiffPresentationData("Editor Inlay Model Version", inlaysDump)

    RdInternalShowTextDiffManager.showDiff(e.project, "Hints Models", backendToEditor, inlaysTab)
  }
}
