// Stand-in for the platform layer's range shifter contract: members the project calls.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.platform.Range
import com.jetbrains.rider.model.AbstractDocumentVersion

/** Maps offsets taken at an older document version onto the current text. */
interface IDocumentRangeShifter {
  val documentSynchronizer: DocumentSynchronizer
  /** [Range.InvalidRange] when an edit destroyed the range. */
  fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean): Range
  /** -1 when an edit destroyed the point. */
  fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int
  /** Forgets the edits older than every version asked about so far. */
  fun shrinkHistory()
}
