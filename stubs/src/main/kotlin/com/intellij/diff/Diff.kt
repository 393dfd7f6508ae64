// Stand-in for the IDE host's diff API: a diff shown is recorded (and not displayed), so a test can
// read it.
package com.intellij.diff

import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

open class DiffContent(val text: String)

class DiffContentFactory {
  fun create(text: String) = DiffContent(text)
  /**
   * Copies the text now, so later edits don't show, unlike the host, whose content follows the
   * document.
   */
  fun create(project: Project?, document: Document) = DiffContent(document.text)

  companion object {
    private val instance = DiffContentFactory()
    @JvmStatic fun getInstance() = instance
  }
}

class DiffDialogHints private constructor(modal: Boolean) {
  companion object {
    @JvmField val MODAL = DiffDialogHints(true)
    @JvmField val DEFAULT = DiffDialogHints(false)
  }
}

class DiffManager {
  class Shown(project: Project?, val request: SimpleDiffRequest, hints: DiffDialogHints)

  val shown = java.util.concurrent.CopyOnWriteArrayList<Shown>()

  fun showDiff(project: Project?, request: SimpleDiffRequest, hints: DiffDialogHints) { shown += Shown(project, request, hints) }

  companion object {
    private val instance = DiffManager()
    @JvmStatic fun getInstance() = instance
  }
}
