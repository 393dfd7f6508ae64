// Stand-in for the IDE host's document implementation.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase

/**
 * Turns CRLF into LF whatever the constructor is told, where the platform's document rejects
 * carriage returns unless created to accept them; events here carry no timestamp, changes need no
 * write action, and guarded blocks are ignored.
 */
class DocumentImpl(text: CharSequence) : UserDataHolderBase(), DocumentEx {
  private val chars = StringBuilder(text.toString().replace("\r\n", "\n"))
  private val listeners = ArrayList<DocumentListener>()
  private val markers = java.util.concurrent.CopyOnWriteArrayList<RangeMarkerImpl>()
  private var readOnly = false

  /** A document outside the editors, e.g. a snapshot of another's text. */
  constructor(text: CharSequence, acceptSlashR: Boolean, forUseInNonAWTThread: Boolean) : this(text)

  override val text: String get() = chars.toString()
  override fun getText(range: TextRange) = chars.substring(range.startOffset, range.endOffset)
  override val charsSequence: CharSequence get() = text
  override val immutableCharSequence: CharSequence get() = text
  override val textLength: Int get() = chars.length
  override val isWritable: Boolean get() = !readOnly
  override val isInBulkUpdate: Boolean get() = false

  override val lineCount: Int get() = if (chars.isEmpty()) 1 else chars.count { it == '\n' } + 1
  override fun getLineNumber(offset: Int): Int = (0 until offset.coerceAtMost(chars.length)).count { chars[it] == '\n' }
  override fun getLineStartOffset(line: Int): Int {
    var offset = 0
    repeat(line) { offset = chars.indexOf("\n", offset) + 1 }
    return offset
  }
  override fun getLineEndOffset(line: Int): Int = chars.indexOf("\n", getLineStartOffset(line)).let { if (it < 0) chars.length else it }

  override fun insertString(offset: Int, s: CharSequence) = change(offset, offset, s)
  override fun deleteString(startOffset: Int, endOffset: Int) = change(startOffset, endOffset, "")
  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = change(startOffset, endOffset, s)
  override fun setText(text: CharSequence) = change(0, chars.length, text)
  override fun setReadOnly(isReadOnly: Boolean) { readOnly = isReadOnly }

  /**
   * Runs even after setReadOnly(true); the platform's document throws
   * ReadOnlyModificationException for a change to a read-only document.
   */
  private fun change(start: Int, end: Int, new: CharSequence) {
    require(start in 0..end && end <= chars.length) { "Invalid range ($start, $end) for length ${chars.length}" }
    val event = DocumentEvent(this, start, chars.substring(start, end), new.toString())
    val ordered = orderedListeners()
    ordered.forEach { it.beforeDocumentChange(event) }
    chars.replace(start, end, new.toString())
    markers.forEach { it.update(event) }
    ordered.forEach { it.documentChanged(event) }
  }

  private fun orderedListeners() = synchronized(listeners) {
    listeners.sortedBy { (it as? PrioritizedDocumentListener)?.getPriority() ?: 1000 }
  }

  override fun addDocumentListener(listener: DocumentListener) { synchronized(listeners) { listeners.add(listener) } }
  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    addDocumentListener(listener)
    Disposer.register(parentDisposable, object : Disposable { override fun dispose() = removeDocumentListener(listener) })
  }
  override fun removeDocumentListener(listener: DocumentListener) { synchronized(listeners) { listeners.remove(listener) } }

  override fun createRangeMarker(startOffset: Int, endOffset: Int): RangeMarker = RangeMarkerImpl(this, startOffset, endOffset)
  internal fun addMarker(marker: RangeMarkerImpl) { markers.add(marker) }
  internal fun removeMarker(marker: RangeMarkerImpl) { markers.remove(marker) }
  override fun startGuardedBlockChecking() {}
  override fun stopGuardedBlockChecking() {}

  override fun toString() = "DocumentImpl[${chars.length} chars]"
}
