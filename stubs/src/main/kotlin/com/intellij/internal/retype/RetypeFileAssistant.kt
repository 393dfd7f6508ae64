// Stand-in for the IDE host's internal retype: the file's text is typed again, one character at a
// time into the document at the caret, and the assistants hear when the retype is done.
package com.intellij.internal.retype

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

interface RetypeFileAssistant {
  fun acceptLookupElement(element: LookupElement): Boolean
  fun retypeDone(editor: Editor)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<RetypeFileAssistant>("com.intellij.retypeFileAssistant")
  }
}

class RetypeSession(private val editor: Editor) {
  fun start() {
    val text = editor.document.text
    val project = editor.project
    WriteCommandAction.runWriteCommandAction(project) { editor.document.deleteString(0, text.length) }
    for (ch in text) WriteCommandAction.runWriteCommandAction(project) {
      val offset = editor.document.textLength
      editor.document.insertString(offset, ch.toString())
      editor.caretModel.moveToOffset(offset + 1)
    }
    RetypeFileAssistant.EP_NAME.extensionList.forEach { it.retypeDone(editor) }
  }
}
