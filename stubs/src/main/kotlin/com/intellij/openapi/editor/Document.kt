// Stand-in for the IDE host API's documents: text with line structure; changes fire before/after
// events to listeners in priority order; range markers follow the edits.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolder

/**
 * Declares text and line queries, edits, listeners and range markers; only
 * createRangeMarker(range) has a body, passing the range's offsets on.
 */
interface Document : UserDataHolder {
  val text: String
  fun getText(range: TextRange): String
  val charsSequence: CharSequence
  val immutableCharSequence: CharSequence
  val textLength: Int
  val lineCount: Int
  val isWritable: Boolean
  fun getLineNumber(offset: Int): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int
  fun insertString(offset: Int, s: CharSequence)
  fun deleteString(startOffset: Int, endOffset: Int)
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun setText(text: CharSequence)
  fun setReadOnly(isReadOnly: Boolean)
  fun addDocumentListener(listener: DocumentListener)
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable)
  fun removeDocumentListener(listener: DocumentListener)
  fun createRangeMarker(startOffset: Int, endOffset: Int): RangeMarker
  fun createRangeMarker(range: TextRange): RangeMarker = createRangeMarker(range.startOffset, range.endOffset)
  fun startGuardedBlockChecking()
  fun stopGuardedBlockChecking()
}
