package com.jetbrains.rdclient.daemon.highlighters

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost

/**
 * Attaches listeners to the markup adapter of an editor's contributor. Handlers ask for it while
 * the contributor is being made, so the listener is attached once that has finished; highlighters
 * already in the markup by then are passed to it as one bulk add.
 */
class MarkupListenerManager(private val project: Project) {
  fun attachListener(lifetime: Lifetime, editor: Editor, listener: FrontendMarkupAdapterListener) {
    ApplicationManager.getApplication().invokeLater {
      if (!lifetime.isAlive) return@invokeLater
      val contributor = FrontendMarkupHost.getMarkupContributor(editor) ?: return@invokeLater
      contributor.markupAdapter.addListener(lifetime, listener)
      listener.afterBulkAdd(contributor.markupAdapter.allHighlighters.toList())
    }
  }

  companion object {
    fun getInstance(project: Project): MarkupListenerManager = project.getService(MarkupListenerManager::class.java)
  }
}
