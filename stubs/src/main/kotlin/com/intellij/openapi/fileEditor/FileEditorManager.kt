// Stand-in for the IDE host's editor tabs of a project: opens files in text editors (through the
// editor factory), selects and focuses them, closes them, and tells the project's message bus.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import javax.swing.JComponent
import javax.swing.JPanel

interface FileEditor {
  val component: JComponent
}

class TextEditor(val editor: Editor) : FileEditor {
  override val component: JComponent get() = editor.component
}

class OpenFileDescriptor(project: Project, val file: VirtualFile, val offset: Int = -1)

class FileEditorManagerEvent(val manager: FileEditorManager, val newEditor: FileEditor?)

interface FileEditorManagerListener : java.util.EventListener {
  fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
  fun fileClosed(source: FileEditorManager, file: VirtualFile) {}
  fun selectionChanged(event: FileEditorManagerEvent) {}

  companion object {
    val FILE_EDITOR_MANAGER = Topic("file editor manager", FileEditorManagerListener::class.java)
  }
}

/**
 * This manager is concrete and kept in the project's user data here, whereas the platform's
 * FileEditorManager is an abstract project service.
 */
class FileEditorManager private constructor(val project: Project) : Disposable {
  private val opened = LinkedHashMap<VirtualFile, TextEditor>()
  private val topComponents = HashMap<FileEditor, MutableList<JComponent>>()
  private var selected: TextEditor? = null

  val selectedTextEditor: Editor? get() = selected?.editor
  val selectedEditors: Array<FileEditor> get() = listOfNotNull<FileEditor>(selected).toTypedArray()
  /** The editor that has the focus, if any of this project's has. */
  val focusedEditor: Editor? get() = opened.values.map { it.editor }.firstOrNull { (it as EditorImpl).isFocused }

  fun getTextEditor(editor: Editor): TextEditor? = opened.values.firstOrNull { it.editor == editor }

  /** Opens (or reuses) the file's editor and selects it; with [focusEditor] it also takes the focus. */
  fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? {
    val file = descriptor.file
    val textEditor = opened[file] ?: run {
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
      val editor = EditorFactory.getInstance().createEditor(document, project)
      TextEditor(editor).also {
        opened[file] = it
        publisher().fileOpened(this, file)
      }
    }
    if (descriptor.offset >= 0) textEditor.editor.caretModel.moveToOffset(descriptor.offset)
    select(textEditor)
    if (focusEditor) focus(textEditor.editor)
    return textEditor.editor
  }

  fun closeFile(file: VirtualFile) {
    val textEditor = opened.remove(file) ?: return
    if (selected == textEditor) select(opened.values.lastOrNull())
    topComponents.remove(textEditor)
    EditorFactory.getInstance().releaseEditor(textEditor.editor)
    publisher().fileClosed(this, file)
  }

  private fun select(textEditor: TextEditor?) {
    val old = selected
    if (old == textEditor) return
    selected = textEditor
    publisher().selectionChanged(FileEditorManagerEvent(this, textEditor))
  }

  /**
   * Focus is only a flag on the stub editors and is cleared on this project's other editors, with
   * no Swing focus request as the platform makes.
   */
  private fun focus(editor: Editor) {
    opened.values.map { it.editor as EditorImpl }.filter { it != editor }.forEach { it.setFocused(false) }
    (editor as EditorImpl).setFocused(true)
  }

  fun addTopComponent(editor: FileEditor, component: JComponent) {
    topComponents.getOrPut(editor) { ArrayList() }.add(component)
    (editor.component as? JPanel)?.add(component, 0)
  }

  fun removeTopComponent(editor: FileEditor, component: JComponent) {
    topComponents[editor]?.remove(component)
    editor.component.remove(component)
  }

  fun getTopComponents(editor: FileEditor): List<JComponent> = topComponents[editor].orEmpty().toList()

  private fun publisher() = project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)

  override fun dispose() {
    opened.keys.toList().forEach { closeFile(it) }
  }

  companion object {
    private val KEY = Key<FileEditorManager>("FileEditorManager")

    @JvmStatic fun getInstance(project: Project): FileEditorManager = synchronized(project) {
      project.getUserData(KEY) ?: FileEditorManager(project).also {
        project.putUserData(KEY, it)
        Disposer.register(project, it)
      }
    }
  }
}
