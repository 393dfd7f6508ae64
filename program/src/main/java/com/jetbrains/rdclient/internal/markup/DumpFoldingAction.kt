/*
 * Builds two annotated copies of one document text, one marked with backend folding highlighters
 * and one with the editor's fold regions, so a text diff shows every place where the two disagree.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rd.platform.internal.RdInternalShowTextDiffManager
import com.jetbrains.rd.platform.internal.TextDiffPresentationData
import com.jetbrains.rdclient.daemon.util.annotateTextWithFoldingHighlighters
import com.jetbrains.rdclient.daemon.util.annotateTextWithFoldingRegions
import com.jetbrains.rdclient.daemon.util.isBackendFolding

/**
 * For debugging only.
 * Dumps the fold regions as currently seen by the editor's folding model vs the backend folding highlighters
 * in the document markup model, and shows both versions in a diff.
 */
class DumpFoldingAction : DumpAction("Dump Code Folding") {
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    // The project may be null here, and it is passed as is to showDiff instead of ending the
    // action.
    val project = dataContext.getData(CommonDataKeys.PROJECT)

    // With true, the markup model is created if the document does not have one yet.
    val markup = DocumentMarkupModel.forDocument(editor.document, editor.project, true)

    // Only highlighters that isBackendFolding accepts are dumped, so other markup stays out of the
    // comparison.
    val foldingHighlighters = markup.allHighlighters.filter { it.isBackendFolding() }
    // The text is read once, so both annotations start from the same snapshot and differ only in
    // the regions they mark.
    val text = editor.document.text
    val highlightersDump = text.annotateTextWithFoldingHighlighters(foldingHighlighters)
    val highlightersData = TextDiffPresentationData("Document Highlighter Tree Version", highlightersDump)

    // Fold regions that are no longer valid are skipped, so only live regions take part in the
    // comparison.
    val foldRegions = editor.foldingModel.allFoldRegions.filter { it.isValid }
    val foldRegionsDump = text.annotateTextWithFoldingRegions(foldRegions)
    val foldRegionsData = TextDiffPresentationData("Editor Folding Model Version", foldRegionsDump)

    // The highlighter version is the left side and the editor folding model version the right.
    RdInternalShowTextDiffManager.showDiff(project, "Folding Models", highlightersData, foldRegionsData)
  }
}
