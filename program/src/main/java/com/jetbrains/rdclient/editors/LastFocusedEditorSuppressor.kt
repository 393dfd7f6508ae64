/*
 * Lets callers suppress the last focused editor's synchronizers for a lifetime, and lets others
 * veto that. Each accepted request gets its own nested lifetime, which stays in suppressions until
 * it ends and is handed to the editor synchronizer's suppressor and, when present, to the document
 * synchronizer's. A veto counts in vetoes for as long as its lifetime lives and ends every active
 * suppression at once. While any veto lives, new requests are refused.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer

/**
 * Suppresses the selection and document changes of the last focused editor.
 */
class LastFocusedEditorSuppressor(private val project: Project) : ILastFocusedEditorSuppressor {
  private val suppressions = arrayListOf<LifetimeDefinition>()
  private var vetoes = 0

  override fun suppressForLastFocusedEditorChanges(lifetime: Lifetime, reason: String): Boolean {
    if (!getMaySuppress()) {
      logger.info("Suppression is vetoed: $reason")
      return false
    }
    val editor = FrontendTextControlHost.getInstance(project).tryGetLastFocusedEditor() ?: return false
    val editorSynchronizer = editor.getEditorSynchronizer() ?: return false
    logger.info("Suppressing last focused editor changes: $reason")
    val suppression = lifetime.createNested()
    suppressions.add(suppression)
    suppression.onTermination { suppressions.remove(suppression) }
    editorSynchronizer.suppressor.suppress(suppression)
    (editor.document.getFirstDocumentSynchronizer(project) as? FrontendDocumentSynchronizer)?.suppressor?.suppress(suppression)
    return true
  }

  override fun forceReleaseSuppressionForLastFocusedEditor(reason: String): Boolean {
    // This copies the list first because terminating a suppression removes it from suppressions
    // through its onTermination handler.
    val active = suppressions.toList()
    if (active.isNotEmpty()) logger.info("Releasing last focused editor suppression: $reason")
    active.forEach { it.terminate() }
    return active.isNotEmpty()
  }

  override fun getMaySuppress(): Boolean = vetoes == 0

  override fun vetoSuppression(lifetime: Lifetime, reason: String) {
    // Two overlapping vetoes leave vetoes at 2. Suppression is allowed again only once both
    // lifetimes have ended and the count is back to 0.
    lifetime.bracket({
      vetoes++
      forceReleaseSuppressionForLastFocusedEditor(reason)
    }, { vetoes-- })
  }

  companion object {
    private val logger = Logger.getInstance(LastFocusedEditorSuppressor::class.java)

    fun getInstance(project: Project): LastFocusedEditorSuppressor = project.getService(LastFocusedEditorSuppressor::class.java)
  }
}
