/*
 * Base for debug actions that write the active editor's document markup model out as text tagged
 * with its highlighters, where each subclass chooses the highlighters through highlighterFilter.
 * It stops when there is no project or editor.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rdclient.daemon.util.annotateDocumentWithHighlighterTags

abstract class DumpHighlighterTreeActionBase(name: String) : DumpAction(name) {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dataContext = e.dataContext
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    // The cast expects the document markup model to be a MarkupModelEx, and true creates the model
    // when the document has none.
    val markupModelEx = DocumentMarkupModel.forDocument(editor.document, project, true) as MarkupModelEx
    // The annotated text is appended to the builder that the inherited dump supplies.
    dump(project) {
      it.append(markupModelEx.annotateDocumentWithHighlighterTags(highlighterFilter))
    }
  }

  /**
   * Return true to include the highlighter in the dump
   */
  abstract val highlighterFilter: (RangeHighlighter) -> Boolean

}
