/*
 * Keeps a sorted list of RangePair segments, each mapping a range of the initial text (oldRange)
 * to its counterpart in the current text (newRange) together with that counterpart's text. add
 * takes each edit in current-text coordinates and uses findStartSegment and findEndSegment to
 * classify its two ends as inside or between segments. It then hands off to one of four merge
 * handlers. Those handlers fold any touched segments into one, and shiftSegments moves the
 * newRanges that follow. getSortedPairs reads the list back, passing each segment through optimize
 * against the initial text and dropping empty ones.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.util.TextRange

class TextModificationMap {
    /**
     * Sorted by position and non-overlapping; oldRange is in initial-text offsets, newRange in
     * current-text offsets.
     */
    private val changes = mutableListOf<RangePair>()

    /**
     * Leaves the stored list untouched; results come from optimize, and pairs it reports as empty
     * are skipped.
     */
    fun getSortedPairs(initialText: CharSequence): List<RangePair> {
        val result = mutableListOf<RangePair>()

        for (pair in changes) {
            val newPair = pair.optimize(initialText)
            if (!newPair.isEmpty()) {
                result.add(newPair)
            }
        }

        return result
    }

    fun add(change: RangePair) {
        // With no earlier edits the current text equals the initial text, so the change's ranges
        // are already correct on both sides.
        if (changes.isEmpty()) {
            changes.add(change)
        } else {
            val (startSegmentIdx, hasStartPoint) = findStartSegment(change.oldRange.startOffset)
            val (endSegmentIdx, hasEndPoint) = findEndSegment(change.oldRange.endOffset)

            val insertedIdx =
                if (hasStartPoint) {
                    if (hasEndPoint) {
                        handleInIn(change, startSegmentIdx, endSegmentIdx)
                    } else {
                        handleInOut(change, startSegmentIdx, endSegmentIdx)
                    }
                }
                else {
                    if (hasEndPoint) {
                        handleOutIn(change, startSegmentIdx, endSegmentIdx)
                    } else {
                        handleOutOut(change, startSegmentIdx, endSegmentIdx)
                    }
                }

            // Segments after the merged one move by the length change, e.g. replacing 2 characters
            // with 5 shifts every later newRange by +3.
            shiftSegments(insertedIdx + 1, change.newRange.length - change.oldRange.length)
        }
    }

    /**
     * Only newRange moves; oldRange stays in initial-text offsets, which later edits never alter.
     */
    private fun shiftSegments(startIdx: Int, delta: Int) {
        for (index in startIdx until changes.size) {
            changes[index] = changes[index].shiftNewRange(delta)
        }
    }

    /**
     * Both ends fall inside segments, so segments startIdx..endIdx collapse into one covering the
     * start segment's old start to the end segment's old end.
     */
    private fun handleInIn(change: RangePair, startIdx: Int, endIdx: Int): Int {
        val startSegment = changes[startIdx]
        val endSegment = changes[endIdx]
        val oldRange = TextRange(startSegment.oldRange.startOffset,
                                 endSegment.oldRange.endOffset)
        val newRange = TextRange(startSegment.newRange.startOffset,
                                 endSegment.newRange.endOffset + (change.newRange.length - change.oldRange.length))
        // Offsets inside the segments' texts, e.g. segment new [5,8) with text "abc" and change
        // [6,8) to "" gives 1 and 3, so newText is "a" and newRange is [5,6).
        val relativeOldStart = change.oldRange.startOffset - startSegment.newRange.startOffset
        val relativeOldEnd = change.oldRange.endOffset - endSegment.newRange.startOffset

        val newText = startSegment.newText.subtext(0, relativeOldStart)
            .concat(change.newText)
            .concat(endSegment.newText.subtext(relativeOldEnd, endSegment.newRange.length))

        // Removing at startIdx repeatedly drops the whole covered run, since the following items
        // slide down.
        repeat(endIdx - startIdx + 1) {
            changes.removeAt(startIdx)
        }

        // A merge that cancels out entirely is dropped, and returning startIdx - 1 makes shifting
        // begin at the item now in its place.
        if (oldRange.isEmpty && newRange.isEmpty) {
            return startIdx - 1
        }
        else {
            changes.add(startIdx, RangePair(oldRange, newRange, newText, TextModificationSide.NotSpecified))
            return startIdx
        }
    }

    /**
     * The start is inside segment startIdx while endIdx is the first segment past the change, so
     * segments startIdx..endIdx-1 are absorbed.
     */
    private fun handleInOut(change: RangePair, startIdx: Int, endIdx: Int): Int {
        val startSegment = changes[startIdx]
        val endSegment = changes[endIdx - 1]
        // The gap between the last absorbed segment's new end and the change end is unedited text,
        // so it carries over to the old side at equal length.
        val oldRange = TextRange(startSegment.oldRange.startOffset,
                                 endSegment.oldRange.endOffset + change.oldRange.endOffset - endSegment.newRange.endOffset)
        val newRange = TextRange(startSegment.newRange.startOffset,
                                 change.newRange.endOffset)
        val relativeOldStart = change.oldRange.startOffset - startSegment.newRange.startOffset

        val newText = startSegment.newText.subtext(0, relativeOldStart).concat(change.newText)

        repeat(endIdx - startIdx) {
            changes.removeAt(startIdx)
        }

        changes.add(startIdx, RangePair(oldRange, newRange, newText, TextModificationSide.NotSpecified))
        return startIdx
    }

    /**
     * startIdx is the segment before the change (possibly -1), so segments startIdx+1..endIdx are
     * absorbed.
     */
    private fun handleOutIn(change: RangePair, startIdx: Int, endIdx: Int): Int {
        val startSegment = changes[startIdx + 1]
        val endSegment = changes[endIdx]

        // Maps the change start back to initial-text offsets using the first absorbed segment's
        // old-to-new offset difference.
        val oldRange = TextRange(startSegment.oldRange.startOffset - startSegment.newRange.startOffset + change.oldRange.startOffset
                                 , endSegment.oldRange.endOffset)
        val newRange = TextRange(change.newRange.startOffset,
                                 endSegment.newRange.endOffset + (change.newRange.length - change.oldRange.length))
        val relativeOldEnd = change.oldRange.endOffset - endSegment.newRange.startOffset

        val newText = change.newText.concat(endSegment.newText.subtext(relativeOldEnd, endSegment.newRange.length))

        repeat(endIdx - startIdx) {
            changes.removeAt(startIdx + 1)
        }

        changes.add(startIdx + 1, RangePair(oldRange, newRange, newText, TextModificationSide.NotSpecified))

        return startIdx + 1
    }

    /**
     * Both ends lie in unedited text, so only the segments strictly between startIdx and endIdx
     * are covered.
     */
    private fun handleOutOut(change: RangePair, startIdx: Int, endIdx: Int): Int {
        if (startIdx + 1 == endIdx) {
            // The preceding segment's old-end minus new-end difference translates the change start
            // back to initial-text offsets; with no preceding segment the offsets coincide.
            val oldStart = if (startIdx >= 0) changes[startIdx].oldRange.endOffset + change.oldRange.startOffset - changes[startIdx].newRange.endOffset else change.oldRange.startOffset

            val oldRange = TextRange(oldStart, oldStart + change.oldRange.length)

            // This insertion does not intersect with anything - insert into correct position to keep list sorted
            changes.add(startIdx + 1, RangePair(oldRange, change.newRange, change.newText, change.modificationSide))
        } else {
            val oldStart = if (startIdx >= 0) changes[startIdx].oldRange.endOffset + change.oldRange.startOffset - changes[startIdx].newRange.endOffset else change.oldRange.startOffset

            // The end is translated using the next segment's offset difference, or the last
            // covered segment's when the change runs past the list.
            val oldEnd = if (endIdx < changes.size) {
                changes[endIdx].oldRange.startOffset - (changes[endIdx].newRange.startOffset - change.oldRange.endOffset)
            } else {
                changes[endIdx - 1].oldRange.endOffset + (change.oldRange.endOffset - changes[endIdx - 1].newRange.endOffset)
            }

            repeat(endIdx - startIdx - 1) {
                changes.removeAt(startIdx + 1)
            }

            val oldRange = TextRange(oldStart, oldEnd)

            changes.add(startIdx + 1, RangePair(oldRange, change.newRange, change.newText, change.modificationSide))
        }

        return startIdx + 1
    }


    /**
     * @return The index of the last change starting at or before the offset (-1 if none) and whether the offset lies inside that change
     */
    private fun findStartSegment(offset: Int): FindResult {
        // Boundaries are inclusive, so an edit touching a segment's end counts as inside it and
        // merges with it.
        if (offset < changes.first().newRange.startOffset) {
            return FindResult(-1, false)
        }
        else if (offset > changes.last().newRange.endOffset) {
            return FindResult(changes.size - 1, false)
        }
        else {
            // The comparator yields 1 when the segment lies after the offset, giving a standard
            // binarySearch insertion point when nothing contains it.
            val searchResult = changes.binarySearch {
                if (offset < it.newRange.startOffset) 1
                else if (offset > it.newRange.endOffset) -1
                else 0
            }

            return if (searchResult >= 0) {
                FindResult(searchResult, true)
            } else {
                // The insertion point minus one is the segment just before the offset.
                FindResult(-searchResult - 1 - 1, false)
            }
        }
    }

    /**
     * @return The index of the first change ending at or after the offset (the list size if none) and whether the offset lies inside that change
     */
    private fun findEndSegment(offset: Int): FindResult {
        if (offset < changes.first().newRange.startOffset) {
            return FindResult(0, false)
        }
        else if (offset > changes.last().newRange.endOffset) {
            return FindResult(changes.size, false)
        }
        else {
            val searchResult = changes.binarySearch {
                if (offset < it.newRange.startOffset) 1
                else if (offset > it.newRange.endOffset) -1
                else 0
            }

            return if (searchResult >= 0) {
                FindResult(searchResult, true)
            } else {
                // The insertion point itself is the segment just after the offset.
                FindResult(-searchResult - 1, false)
            }
        }
    }

    /**
     * segmentIdx may be -1 or the list size when the offset lies beyond the segments.
     */
    private data class FindResult(val segmentIdx: Int, val isFound: Boolean)
}
