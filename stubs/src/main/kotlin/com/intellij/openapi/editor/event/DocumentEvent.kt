// Stand-in for the IDE host API's document events and listeners: only the members the project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

/** [oldTimeStamp] is the document's stamp before the change. */
class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence,
                    val oldTimeStamp: Long = 0L, val isWholeTextReplaced: Boolean = false) {
  val oldLength: Int get() = oldFragment.length
  val newLength: Int get() = newFragment.length
  override fun toString() = "DocumentEvent($offset, '$oldFragment' -> '$newFragment')"
}

interface DocumentListener : java.util.EventListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}
