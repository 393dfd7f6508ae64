package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.util.TextRange
import com.intellij.util.text.CharArrayUtil
import com.intellij.util.text.ImmutableCharSequence

data class RangePair(val oldRange: TextRange,
                     val newRange: TextRange,
                     val newText: ImmutableCharSequence,
                     val modificationSide: TextModificationSide) {

  init {
    // newText must fill newRange exactly. oldRange may differ in length, and that difference is
    // delta.
    require(newRange.length == newText.length) { "newRange.length == newText.length" }
  }

  constructor(oldRange: TextRange, newRange: TextRange, newText: String, modificationSide: TextModificationSide) : this(oldRange, newRange, CharArrayUtil.createImmutableCharSequence(newText), modificationSide)
  /**
   * When both ranges are empty, applying the pair changes nothing.
   */
  fun isEmpty() = oldRange.isEmpty && newRange.isEmpty
}
