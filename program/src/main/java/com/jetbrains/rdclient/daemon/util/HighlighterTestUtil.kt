/*
 * Renders highlighting as annotated document text in two ways, so the backend and frontend views
 * can be compared. The backend dump asks the backend synchronously for every highlighter model of
 * an editor and/or document, while the frontend dump reads range highlighters already present in
 * local markup models. Each public overload funnels into a private worker that needs at least one
 * source. Each worker drops bulbs, turns the rest into HighlighterDumpData with a tag and an
 * optional folding placeholder or inlay text, and hands them to
 * annotateTextWithHighlighterDumpData.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.diagnostics.MarkupDiagnosticsExtension
import com.jetbrains.rdclient.daemon.highlighters.foldings.getFoldingInfo
import com.jetbrains.rdclient.daemon.highlighters.inlays.getInlayInfo
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.ui.toSimpleText
import com.jetbrains.rider.model.FoldingHighlighterModel
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.InlayHighlighterModel

/**
 * Dumps only document-level highlighters; by default tags come from the attribute id via
 * HighlighterTagPrinter, and a null tag drops the model.
 */
fun getBackendDumpSync(project: Project, document: Document, getName: (HighlighterModel) -> String? = { HighlighterTagPrinter.getTagName(it.attributeId) }): String {
  return getBackendDumpSync(project, null, document, getName)
}

/**
 * Throws if the editor has no project; with includeDocument true, the document's own highlighters
 * are dumped along with the editor's.
 */
fun getBackendDumpSync(editor: Editor, includeDocument: Boolean, getName: (HighlighterModel) -> String? = { HighlighterTagPrinter.getTagName(it.attributeId) }): String {
  val project = editor.project!!

  return getBackendDumpSync(project, editor, if (includeDocument) editor.document else null, getName)
}

private fun getBackendDumpSync(project: Project, editor: Editor?, document: Document?, getName: (HighlighterModel) -> String? = { HighlighterTagPrinter.getTagName(it.attributeId) }): String {
  assert(editor != null || document != null)
  if (editor != null && document != null)
    assert(editor.document == document)

  val models = mutableListOf<HighlighterModel>()
  val ideBackend = IdeBackend.getInstance(project)

  if (editor != null && MarkupDiagnosticsExtension.getDiagnostics(editor) != null) {
    val diagnostics = MarkupDiagnosticsExtension.getDiagnostics(editor)!!
    // A null reply from the editor call counts as no highlighters.
    models += ideBackend.callSynchronously(diagnostics.dumpAllHighlighters, -1, project.lifetime)?.elements ?: emptyList()
  }

  if (document != null && MarkupDiagnosticsExtension.getDiagnostics(project, document) != null) {
    val documentDiagnostics = MarkupDiagnosticsExtension.getDiagnostics(project, document)!!
    // Unlike the editor call, a null reply here throws.
    models += ideBackend.callSynchronously(documentDiagnostics.dumpAllHighlighters, -1, project.lifetime)!!.elements
  }

  // The asserts above keep the two documents equal when both are given, so the editor's text
  // serves either case.
  val text = (editor?.document ?: document)!!.text

  val backendDumpData = models.mapNotNull {
    if (it.isBackendBulb()) return@mapNotNull null

    val tag = getName(it) ?: return@mapNotNull null
    // A folding placeholder wins over inlay text; other models carry null.
    val placeholderText = (it as? FoldingHighlighterModel)?.placeholderText
                          ?: (it as? InlayHighlighterModel)?.text?.toSimpleText()
    HighlighterDumpData(it.start, it.end, tag, placeholderText)
  }

  return text.annotateTextWithHighlighterDumpData(backendDumpData)
}

fun getFrontendDump(project: Project, document: Document): String {
  return getFrontendDump(project, null, document)
}

fun getFrontendDump(editor: Editor, includeDocument: Boolean): String {
  val project = editor.project!!

  return getFrontendDump(project, editor, if (includeDocument) editor.document else null)
}

private fun getFrontendDump(project: Project, editor: Editor?, document: Document?): String {
  assert(editor != null || document != null)
  if (editor != null && document != null)
    assert(editor.document == document)

  val highlighters = mutableListOf<RangeHighlighter>()
  if (editor != null) highlighters += editor.markupModel.allHighlighters
  // Passing true creates the document's markup model when it has none yet.
  if (document != null) highlighters += DocumentMarkupModel.forDocument(document, project, true).allHighlighters

  val text = (editor?.document ?: document)!!.text

  val registrationHost = HighlighterRegistrationHost.getInstance()

  // Only highlighters marked as coming from the backend are kept, so locally made ones stay out
  // and the dump matches the backend dump in scope.
  val frontendDumpData = highlighters.filter { it.isBackendHighlighter() && !it.isBackendBulb() }.map {
    val tag = registrationHost.getSettingsDemoTextTag(it.attributeId)
    val placeholderText = it.getFoldingInfo()?.placeholderText
                          ?: it.getInlayInfo()?.text?.toSimpleText()
    HighlighterDumpData(it.startOffset, it.endOffset, tag, placeholderText)
  }

  return text.annotateTextWithHighlighterDumpData(frontendDumpData)
}
