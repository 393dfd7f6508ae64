/*
 * Records each text change of a master-side document under the buffer version it produced, and
 * uses that record to map ranges and offsets from an older version onto the current text. The
 * history map keeps insertion order, so shifting replays every change recorded after the requested
 * version, oldest first. checkVersions raises latestKnownSlaveVersion to the highest version ever
 * requested, and shrinkHistory drops the entries older than that. A version removed by discard or
 * shrinking can no longer be shifted from.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rd.rdtext.intrinsics.delta
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rider.model.AbstractDocumentVersion
import com.jetbrains.rider.model.DocumentVersion
import java.util.LinkedHashMap

class DocumentRangeShifter(lifetime: Lifetime, override val documentSynchronizer: FrontendDocumentSynchronizer) : IDocumentRangeShifter {

    companion object {
        val logger: Logger = Logger.getInstance(com.jetbrains.rdclient.daemon.DocumentRangeShifter::class.java)
    }

    @Suppress("JoinDeclarationAndAssignment")
    private val history = LinkedHashMap<TextBufferVersion, RdTextChange>(20, 0.75f, false)
    /**
     * Starts at the current version and only ever rises, in checkVersions, so shrinkHistory never
     * drops a version above what has been requested.
     */
    private var latestKnownSlaveVersion: TextBufferVersion = documentSynchronizer.version.value

    init {
        assert(documentSynchronizer.isMaster()) { "DocumentRangeShifter works only on the master side" }
        // Seeds an empty insert under the starting version so that a request made at that version
        // passes checkVersions; its delta is zero, so replaying it moves nothing.
        history[documentSynchronizer.version.value] = RdTextChange(RdTextChangeKind.Insert, 0, "", "", 0)
        documentSynchronizer.historyChanged.advise(lifetime) {
            // The key is the version read after the change, so shifts skip changes whose key is at
            // or below the requested version, because the range already reflects them.
            history[documentSynchronizer.version.value] = it
            if (logger.isTraceEnabled)
                logger.trace("Adding change $it to version ${documentSynchronizer.version}")
        }

        documentSynchronizer.discardedBufferVersion.advise(lifetime) {
            if (logger.isTraceEnabled)
                logger.trace("Discarding change with version $it")

            // Once discarded, that version fails checkVersions and any shift from it returns the
            // invalid result.
            history.remove(it)
        }
    }

    override fun shrinkHistory() {
        if (logger.isTraceEnabled)
            logger.trace("Clearing change history before $latestKnownSlaveVersion")
        clearHistoryBefore(latestKnownSlaveVersion)
    }

    private fun clearHistoryBefore(bufferVersion: TextBufferVersion){
        val iterator = history.keys.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() < bufferVersion) iterator.remove() else break
        }
    }

    /**
     * Replays later changes over [start, end]. Example: range 5..10 and a later pure insert of 3
     * chars at offset 2 (delta +3): end 10 is past 2, start 5 is at or after the change end 2, so
     * the result is 8..13.
     */
    override fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean): Range {
        assert(range.isNormalized) { "Range: $range is not normalized" }
        val initialVersion = (v as DocumentVersion).value

        if (!checkVersions(initialVersion))
            return Range.InvalidRange

        var start = range.start
        var end = range.end

        for ((key, change) in history) {

            if (key <= initialVersion)
                continue

            if (change.kind == RdTextChangeKind.PromoteVersion) {
                continue
            }

            // A reset replaces the whole text, so no old offset can be mapped.
            if (change.kind == RdTextChangeKind.Reset) {
                return Range.InvalidRange
            }

            val changeLength = change.old.length
            val changeStartOffset = change.startOffset
            val changeEndOffset = change.startOffset + changeLength
            val delta = change.delta()

            //merely insert
            if (end == changeStartOffset && change.kind == RdTextChangeKind.InsertRightSide) { //example change 0 -1 x end=1
                end += delta
                continue
            }
            if (end <= changeStartOffset)
                continue

            // A left-side insert ending exactly at the range start joins the range on its left, so
            // start stays put and only end moves.
            if (start == changeEndOffset && change.kind == RdTextChangeKind.InsertLeftSide) { //example change -1 1 x start = 0
                end += delta
                continue
            }

            //after range
            if (start >= changeEndOffset) {
                start += delta // no overlap
                end += delta
                continue
            }

            //completely inside range
            if (start <= changeStartOffset && changeEndOffset <= end && !isVerifiable) {
                end += delta
                continue
            }

            // Any other partial overlap cuts across a range boundary, so the range cannot be
            // mapped.
            return Range.InvalidRange
        }

        return Range(start, end)
    }

    /**
     * Returns -1 when the point cannot be mapped. Example: point 7 and a change replacing 2 chars
     * at 3 with 5 chars (delta +3): 7 is past the end 5, so 10; point 4 gives -1.
     */
    override fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int {
        val initialVersion = (v as DocumentVersion).value

        if (!checkVersions(initialVersion))
            return -1

        var point = offset
        for ((key, change) in history) {

            if (key <= initialVersion) {
                continue
            }

            if (change.kind == RdTextChangeKind.PromoteVersion) {
                continue
            }

            if (change.kind == RdTextChangeKind.Reset) {
                return -1
            }

            val changeLength = change.old.length
            val changeStartOffset = change.startOffset
            val changeEndOffset = change.startOffset + changeLength
            val delta = change.delta()

            if (point < changeStartOffset) { //before change
                continue
            }
            else if (point <= changeEndOffset && !(isStickingToRight && change.old.length == 0)) { //change have replaced our symbol or just nearby (but not insert at right side, the symbol inserted then is assumed to "belong" to this range)
                return -1
            }
            else
                point += delta
        }
        return point
    }

    /**
     * Returns false and logs an error when the version is absent; otherwise records it as the
     * highest requested version for later shrinking.
     */
    private fun checkVersions(version: TextBufferVersion): Boolean {
        if (!history.containsKey(version)) {
            logger.error("Change $version cannot be found in history. ")
            return false
        } else {
            if (latestKnownSlaveVersion < version)
                latestKnownSlaveVersion = version
        }
        return true
    }
}
