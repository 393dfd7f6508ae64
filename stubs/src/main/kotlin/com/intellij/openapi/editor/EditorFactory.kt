// Stand-in for the IDE host's editor factory: creates and releases editors, firing the
// editorFactoryListener extensions.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fires only the editorFactoryListener extensions on creation and release; eventMulticaster here
 * takes only caret listeners, and only for caretPositionChanged, while the platform's also carries
 * document, selection and visible-area listeners.
 */
class EditorFactory {
  private val editors = CopyOnWriteArrayList<Editor>()

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  /** Carries the caret events of every editor to the listeners added to it. */
  val eventMulticaster = EditorEventMulticaster()

  fun createEditor(document: Document, project: Project?, kind: EditorKind = EditorKind.MAIN_EDITOR): Editor {
    val editor = EditorImpl(document, project, kind)
    editors.add(editor)
    allListeners().forEach { it.editorCreated(EditorFactoryEvent(editor)) }
    return editor
  }

  fun releaseEditor(editor: Editor) {
    if (!editors.remove(editor)) return
    allListeners().forEach { it.editorReleased(EditorFactoryEvent(editor)) }
    (editor as EditorImpl).release()
  }

  private fun allListeners() = EP_NAME.extensionList

  class EditorEventMulticaster {
    internal val caretListeners = CopyOnWriteArrayList<com.intellij.openapi.editor.event.CaretListener>()

    fun addCaretListener(listener: com.intellij.openapi.editor.event.CaretListener, parentDisposable: Disposable) {
      caretListeners.add(listener)
      Disposer.register(parentDisposable, object : Disposable { override fun dispose() { caretListeners.remove(listener) } })
    }
  }

  companion object {
    private val EP_NAME = ExtensionPointName.create<EditorFactoryListener>("com.intellij.editorFactoryListener")
    private val instance = EditorFactory()
    @JvmStatic fun getInstance() = instance
  }
}
