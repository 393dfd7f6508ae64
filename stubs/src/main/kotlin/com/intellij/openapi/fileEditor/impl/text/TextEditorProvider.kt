// Stand-in for the IDE host API's text editor provider: only the members the project calls.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor

class TextEditorProvider {
  fun getTextEditor(editor: Editor): TextEditor =
    editor.project?.let { FileEditorManager.getInstance(it).getTextEditor(editor) }
    ?: TextEditor(editor)

  companion object {
    private val instance = TextEditorProvider()
    @JvmStatic fun getInstance() = instance
  }
}
