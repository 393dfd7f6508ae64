/*
 * Computes the edits that turn text already changed by one sorted list of changes (changes2) into
 * the text the other list (changes1) would produce, both stated against the same initialText.
 * build walks both lists together. Applied segments before a change are reverted to their original
 * text, and each applying change is shifted into the applied coordinates. When both lists replace
 * the same range, only the differing middle of the two new texts is emitted. Every step appends to
 * the shared diff list, and the companion returns that list as a reversed view.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.intersects
import com.intellij.util.text.CharArrayUtil
import com.intellij.util.text.ImmutableCharSequence
import com.jetbrains.rdclient.util.getCommonPrefixLength
import com.jetbrains.rdclient.util.getCommonSuffixLength

class TextModificationMapsDiff private constructor(
    private val changes1: List<RangePair>,
    private val changes2: List<RangePair>,
    private val initialText: ImmutableCharSequence
) {
    /**
     * The index is the segment that was found, or changes2.size when no segment qualifies.
     */
    private data class FindResult(val hasIntersection: Boolean, val nearestOrIntersectedSegment: Int)

    /**
     * This list collects the output; each instance is built once by the companion.
     */
    private var diff: MutableList<RangePair> = mutableListOf()

    private fun build(): List<RangePair> {
        /**
         * With nothing applied, the applying changes are already the answer.
         */
        if (changes2.isEmpty()) {
            return changes1
        }

        var idx1 = 0
        var idx2 = 0
        while (idx1 < changes1.size && idx2 < changes2.size) {
            val change1 = changes1[idx1]
            val oldStartOffset = change1.oldRange.startOffset
            val oldEndOffset = change1.oldRange.endOffset
            // The end search starts at seg1, so seg1 <= seg2 always holds.
            val (hasStartIntersection, seg1) = findStartIntersectedSegment(oldStartOffset, idx2)
            val (hasEndIntersection, seg2) = findEndIntersectedSegment(oldEndOffset, seg1)
            // Applied segments lying wholly before change1 are reverted here, so each one is
            // reverted exactly once across the loop.
            revertChanges(idx2, seg1)
            // Each case returns the next unconsumed applied segment; only an exact range match in
            // diffInIn consumes one.
            idx2 = 
                if (hasStartIntersection) {
                    if (hasEndIntersection) {
                        diffInIn(change1, seg1, seg2)
                    }
                    else {
                        diffInOut(change1, seg1, seg2)
                    }
                }
                else {
                    if (hasEndIntersection) {
                        diffOutIn(change1, seg1, seg2)
                    }
                    else {
                        diffOutOut(change1, seg1, seg2)
                    }
                }
            idx1++
        }

        /**
         * Once the applied list runs out, the leftover changes are placed relative to the last
         * applied segment.
         */
        while (idx1 < changes1.size) {
            val change = changes1[idx1]
            shiftAndAddChange(changes2.size - 1, change)
            idx1++
        }

        revertChanges(idx2, changes2.size)
        return diff
    }

    /**
     * Segments ending before offset are skipped, and the first segment starting after it stops the
     * search. The startOffset check catches empty ranges, which contains(offset) does not match.
     */
    private fun findStartIntersectedSegment(offset: Int, startIdx2: Int): FindResult {
        for (i in startIdx2 until changes2.size) {
            val change = changes2[i]
            val oldRange = change.oldRange
            if (oldRange.startOffset > offset) {
                return FindResult(false, i)
            }
            if (oldRange.contains(offset) || oldRange.startOffset == offset) {
                return FindResult(true, i)
            }
        }
        return FindResult(false, changes2.size)
    }

    /**
     * This matches the start search, except that an end equal to the segment's endOffset also
     * counts as inside.
     */
    private fun findEndIntersectedSegment(offset: Int, startIdx2: Int): FindResult {
        for (i in startIdx2 until changes2.size) {
            val change = changes2[i]
            val oldRange = change.oldRange
            if (oldRange.startOffset > offset) {
                return FindResult(false, i)
            }
            if (oldRange.contains(offset) || oldRange.endOffset == offset) {
                return FindResult(true, i)
            }
        }
        return FindResult(false, changes2.size)
    }

    private fun diffInIn(change1: RangePair, seg1: Int, seg2: Int): Int {
        // An identical replaced range lets the two new texts be diffed directly instead of
        // reverting and reinserting.
        if (seg1 == seg2) {
            val change2 = changes2[seg1]
            if (change2.oldRange == change1.oldRange) {
                val diffChange = createDiffChange(
                    change2.newRange.startOffset,
                    change1.newText,
                    change2.newText
                )
                diffChange?.let { diff.add(it) }
                return seg2 + 1
            }
        }

        // Segments from seg1 up to but not including seg2 are reverted; seg2 itself is left for
        // the next iteration or the final revert.
        shiftAndAddChange(seg1, change1)
        revertChanges(seg1, seg2)
        return seg2
    }

    private fun diffOutOut(change: RangePair, seg1: Int, seg2: Int): Int {
        // seg1 equals changes2.size when change1 lies past every segment; the last segment is then
        // the anchor.
        shiftAndAddChange(if (seg1 == changes2.size) changes2.size - 1 else seg1, change)
        if (seg1 != seg2) {
            revertChanges(seg1, seg2)
        }
        return seg2
    }

    private fun diffOutIn(change1: RangePair, seg1: Int, seg2: Int): Int {
        shiftAndAddChange(seg1, change1)
        revertChanges(seg1, seg2)
        return seg2
    }

    private fun diffInOut(change1: RangePair, seg1: Int, seg2: Int): Int {
        shiftAndAddChange(seg1, change1)
        revertChanges(seg1, seg2)
        return seg2
    }

    /**
     * changes2[seg1] serves as the anchor that maps change1's old start into the applied
     * coordinates.
     */
    private fun shiftAndAddChange(seg1: Int, change1: RangePair) {
        val fstSeg = changes2[seg1]
        val isChange1Last = fstSeg.oldRange.startOffset < change1.oldRange.startOffset &&
            fstSeg.oldRange.endOffset <= change1.oldRange.startOffset

        // For example, with a segment whose old range is [10,15) and new range is [10,12), a
        // change at 20 is after it, so 12 + (20 - 15) = 17. A change at 4 is before it, so 10 + (4
        // - 10) = 4.
        val startShift = if (isChange1Last) {
            change1.oldRange.startOffset - fstSeg.oldRange.endOffset
        } else {
            change1.oldRange.startOffset - fstSeg.oldRange.startOffset
        }

        val startOffset = if (isChange1Last) {
            fstSeg.newRange.endOffset + startShift
        }
        else {
            fstSeg.newRange.startOffset + startShift
        }

        val oldRange = TextRange.from(startOffset, change1.oldRange.length)
        val newRange = TextRange.from(startOffset, change1.newRange.length)
        val areIntersected = fstSeg.oldRange.intersects(change1.oldRange)

        diff.add(
            RangePair(
                oldRange,
                newRange,
                change1.newText,
                // The segments intersect, so the modification side is left unspecified
                if (areIntersected) TextModificationSide.NotSpecified else change1.modificationSide
            )
        )
    }

    /**
     * The end index is exclusive.
     */
    private fun revertChanges(start: Int, end: Int) {
        for (i in start until end) {
            val change = changes2[i]
            diff.add(revert(change))
        }
    }

    /**
     * The reverse change replaces the applied new range with the original text cut from
     * initialText.
     */
    private fun revert(change: RangePair): RangePair {
        val oldRange = change.newRange
        val newRange = TextRange.from(oldRange.startOffset, change.oldRange.length)
        val newText = initialText.subtext(change.oldRange.startOffset, change.oldRange.endOffset)
        return RangePair(oldRange, newRange, CharArrayUtil.createImmutableCharSequence(newText), TextModificationSide.NotSpecified)
    }

    /**
     * For example, at offset 10 with newText1 "abcXde" and newText2 "abcYYde", the prefix is 3 and
     * the suffix is 2. The old range is then [13,15), the new range is [13,14), and the text is
     * "X".
     */
    private fun createDiffChange(
        startOffset: Int, newText1: ImmutableCharSequence, newText2: CharSequence
    ): RangePair? {
        val startShift = getCommonPrefixLength(newText1, newText2)
        val endCut = getCommonSuffixLength(newText1, newText2, startShift)
        val trimmedLength1 = newText1.length - startShift - endCut
        val trimmedLength2 = newText2.length - startShift - endCut
        val shiftedOldStart = startOffset + startShift

        val oldRange = TextRange.from(shiftedOldStart, trimmedLength2)
        val newRange = TextRange.from(shiftedOldStart, trimmedLength1)

        // Equal texts leave both ranges empty, so no change is emitted.
        return if (oldRange.isEmpty && newRange.isEmpty) {
            null
        } else {
            RangePair(
                oldRange,
                newRange,
                CharArrayUtil.createImmutableCharSequence(newText1.subtext(startShift, newText1.length - endCut)),
                TextModificationSide.NotSpecified
            )
        }
    }

    companion object {
        /**
         * Both maps are first turned into pair lists by getSortedPairs against initialText.
         */
        fun build(applyingMap: TextModificationMap, appliedMap: TextModificationMap, initialText: ImmutableCharSequence) =
            TextModificationMapsDiff(
                applyingMap.getSortedPairs(initialText),
                appliedMap.getSortedPairs(initialText),
                initialText
            )
                .build()
                .asReversed()

        fun build(applyingMap: List<RangePair>, appliedMap: List<RangePair>, initialText: ImmutableCharSequence) =
            TextModificationMapsDiff(applyingMap, appliedMap, initialText)
                .build()
                .asReversed()
    }
}
