// Stand-in for the IDE host API's extended document and editor contracts: members the project calls.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentListener

interface DocumentEx : Document {
  val isInBulkUpdate: Boolean
}

/** Listeners with a lower priority hear about a change first. */
interface PrioritizedDocumentListener : DocumentListener {
  fun getPriority(): Int
}

interface EditorEx : Editor {
  fun reinitSettings()
}

interface FocusChangeListener {
  fun focusGained(editor: Editor) {}
  fun focusLost(editor: Editor) {}
}
