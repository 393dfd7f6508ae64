/*
 * Models one text edit as a pair of ranges, plus the inserted characters and a side hint. The old
 * range is the replaced span in the old text, and the new range is the inserted span in the new
 * text. RdTextChange values convert into this form. optimize trims the characters that the old and
 * new text share at both ends, checked against the original document. applyChange writes the edit
 * into a Document. Left and right insertions also rewrite one neighboring character, while
 * unspecified edits use a plain replace, delete or insert.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.shiftRight
import com.intellij.util.text.CharArrayUtil
import com.intellij.util.text.ImmutableCharSequence
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rdclient.util.getCommonPrefixLength
import com.jetbrains.rdclient.util.getCommonSuffixLength
import kotlin.math.max
import kotlin.math.min

data class RangePair(val oldRange: TextRange,
                     val newRange: TextRange,
                     val newText: ImmutableCharSequence,
                     val modificationSide: TextModificationSide) {

  /**
   * newText must match newRange in length; for example, newRange 5..8 needs exactly three
   * characters.
   */
  init {
    require(newRange.length == newText.length) { "newRange.length == newText.length" }
  }

  constructor(oldRange: TextRange, newRange: TextRange, newText: String, modificationSide: TextModificationSide) : this(oldRange, newRange, CharArrayUtil.createImmutableCharSequence(newText), modificationSide)
  fun isEmpty() = oldRange.isEmpty && newRange.isEmpty
}

/**
 * Only the new range moves; oldRange stays in old-text coordinates.
 */
fun RangePair.shiftNewRange(delta: Int) = RangePair(oldRange, newRange.shiftRight(delta), newText, modificationSide)
/**
 * Net length change; for example, replacing 2 characters with 5 gives 3.
 */
inline val RangePair.delta: Int get() = newRange.length - oldRange.length
fun RdTextChange.toTextChange(): RangePair {
  val oldRange = TextRange.from(startOffset, old.length)
  val newRange = TextRange.from(startOffset, new.length)

  // Version promotions and resets carry no text edit and are rejected, while every other
  // non-insert kind gets no side.
  val side = when (this.kind) {
    RdTextChangeKind.InsertLeftSide -> TextModificationSide.LeftSide
    RdTextChangeKind.InsertRightSide -> TextModificationSide.RightSide
    RdTextChangeKind.PromoteVersion -> throw IllegalArgumentException("Unexpected kind")
    RdTextChangeKind.Reset -> throw IllegalArgumentException("Unexpected kind")
    else -> TextModificationSide.NotSpecified
  }

  return RangePair(oldRange,
                   newRange,
                   new,
                   side)
}

fun RangePair.optimize(initialDocumentText: CharSequence): RangePair {
  if (isEmpty()) return this

  val initRange = oldRange
  val changedRange = newRange

  val oldText = initialDocumentText.subSequence(initRange.startOffset, initRange.endOffset)

  // Example: old text "foo(x)" is replaced by "foo(y)" at offset 10. The shared prefix is 4 and
  // the shared suffix is 1, so both ranges become 14..15 and the text becomes "y". The side is
  // reset to NotSpecified.
  val startCommon: Int = getCommonPrefixLength(oldText, newText)
  val endCommon: Int = getCommonSuffixLength(oldText, newText, startCommon)
  if (startCommon == 0 && endCommon == 0) return this

  return RangePair(TextRange(initRange.startOffset + startCommon, initRange.endOffset - endCommon),
                   TextRange(changedRange.startOffset + startCommon, changedRange.endOffset - endCommon),
                   newText.subtext(startCommon, newText.length - endCommon),
                   TextModificationSide.NotSpecified)
}

fun RangePair.applyChange(document: Document) {
  val initRange = oldRange
  val changedRange = newRange

  when (modificationSide) {
    // Example: inserting "ab" at 3 in "xyz12" replaces 3..4 ("1") with "ab1", giving "xyzab12". At
    // the document end the range is clamped, so no character is carried along.
    TextModificationSide.LeftSide -> {
      val documentLength = document.textLength
      val initialEnd = min(documentLength, initRange.endOffset + 1)
      val initialNewText = newText.toString() + document.getText(TextRange(initRange.endOffset, initialEnd))
      document.replaceString(initRange.startOffset, initialEnd, initialNewText)
    }

    // Mirror case that rewrites the character before the start offset; at offset 0 that span is
    // empty, so only newText is inserted.
    TextModificationSide.RightSide -> {
      val initialStart = max(0, initRange.startOffset - 1)
      val initialNewText = document.getText(TextRange(initialStart, initRange.startOffset)) + newText.toString()
      document.replaceString(initialStart, initRange.startOffset, initialNewText)
    }

    // A pair that is empty on both sides matches no branch and leaves the document unchanged.
    TextModificationSide.NotSpecified -> {
      when {
        !initRange.isEmpty && !changedRange.isEmpty -> document.replaceString(initRange.startOffset, initRange.endOffset, newText)
        !initRange.isEmpty && changedRange.isEmpty -> document.deleteString(initRange.startOffset, initRange.endOffset)
        initRange.isEmpty && !changedRange.isEmpty -> document.insertString(initRange.startOffset, newText)
      }
    }
  }

}
