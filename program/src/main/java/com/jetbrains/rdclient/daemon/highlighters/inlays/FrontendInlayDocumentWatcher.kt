package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost

/**
 * After each document change, puts an editor's backend inlay that the edit deleted back at the
 * start of its highlighter. Inlays that are still there shift with the text (a backend move stays).
 */
class FrontendInlayDocumentWatcher(private val project: Project, private val editor: EditorImpl, private val adapter: FrontendInlayModelAdapter) {
  fun attach(lifetime: Lifetime) {
    editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = replaceInlays()
    }, lifetime.createNestedDisposable("FrontendInlayDocumentWatcher"))
  }

  private fun replaceInlays() {
    val contributor = FrontendMarkupHost.getMarkupContributor(editor) ?: return
    for (highlighter in contributor.markupAdapter.allHighlighters) {
      if (!highlighter.isValid) continue
      val inlayInfo = highlighter.getInlayInfo() ?: continue
      val inlay = inlayInfo.inlays.firstOrNull { it.editor == editor } ?: continue
      if (!inlay.isValid) adapter.moveInlay(inlay, inlayInfo, highlighter.startOffset)
    }
  }
}
