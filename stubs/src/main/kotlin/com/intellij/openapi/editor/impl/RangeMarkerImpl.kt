// Stand-in for the IDE host's range markers: ranges that follow the document's edits; they shift
// with edits before them, grow with edits inside them, and become invalid when their text is
// deleted. An empty marker sticking to the right stays after text inserted at its offset.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.UserDataHolderBase

open class RangeMarkerImpl(private val myDocument: Document, start: Int, end: Int) : UserDataHolderBase(), RangeMarker {
  private var myStart = start
  private var myEnd = end
  private var valid = true
  override fun getDocument() = myDocument
  override fun getStartOffset() = myStart
  override fun getEndOffset() = myEnd
  override fun isValid() = valid
  var stickingToRight = false

  init {
    (myDocument as DocumentImpl).addMarker(this)
  }

  internal open fun update(e: DocumentEvent) {
    val o = e.offset
    val removedEnd = o + e.oldLength
    val delta = e.newLength - e.oldLength
    if (e.oldLength > 0 && o <= myStart && removedEnd >= myEnd && (myEnd > myStart || o < myStart)) {
      invalidate()
      return
    }
    val empty = myStart == myEnd
    myStart = when {
      myStart < o -> myStart
      myStart == o && e.oldLength == 0 && empty && !stickingToRight -> myStart
      myStart >= removedEnd -> myStart + delta
      else -> o
    }
    myEnd = when {
      myEnd < o || (myEnd == o && e.oldLength == 0 && !(empty && stickingToRight)) -> myEnd.coerceAtLeast(myStart)
      myEnd >= removedEnd -> myEnd + delta
      else -> o + e.newLength
    }
  }

  protected fun invalidate() {
    if (!valid) return
    valid = false
    (myDocument as DocumentImpl).removeMarker(this)
  }

  override fun dispose() = invalidate()
  override fun toString() = "RangeMarker($myStart,$myEnd${if (valid) "" else ",invalid"})"
}
