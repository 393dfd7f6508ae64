/*
 * Maps a highlighter, computed against an earlier document version, onto the current document text
 * and decides whether to keep it. `repair` first calls `repairInternal`, which asks the range
 * shifter to move either a single point (zero-length ranges) or a whole range forward from the
 * model's `documentVersion`. `validate` then rejects the result if it is the invalid sentinel,
 * falls outside the document, or (for verifiable attribute ids) covers different text. A surviving
 * range that moved is handed to the compound handler's `move`. The shifter holds the version
 * history all of this relies on, and `shrinkHistory` trims it.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rider.model.AbstractDocumentVersion
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.InlayHighlighterModel

class HighlighterRangeRepairer(
  val lifetime: Lifetime,
  project: Project,
  private val document: Document,
  private val compoundHandler: CompoundHighlighterModelsHandler) {

  companion object {
    val logger = Logger.getInstance(HighlighterRangeRepairer::class.java)
  }

  private val registrationHost = HighlighterRegistrationHost.getInstance()
  private val shifter: IDocumentRangeShifter = project.service<DocumentRangeShifterFactory>().createRangeShifter(lifetime, document, project)

  /**
   * Returns null when the highlighter must be dropped, the same model when the shifted bounds are
   * unchanged, and otherwise whatever `compoundHandler.move` builds for the new bounds.
   */
  fun repair(model: HighlighterModel): HighlighterModel? {
    val correctedRange = repairInternal(model)

    if (!validate(correctedRange, model))
      return null

    return if (correctedRange.start != model.start || correctedRange.end != model.end)
      compoundHandler.move(correctedRange.start, correctedRange.end, model)
    else model
  }


  private fun repairInternal(model: HighlighterModel): Range {
    val startVersion: AbstractDocumentVersion = model.documentVersion //snapshot version

    // A zero-length range is shifted as one point, so start=end=10 shifted to 12 gives Range(12,
    // 12); a non-inlay model defaults `relatesToPrecedingText` to false.
    if (model.start == model.end) {
      //inlay: shift a single point, -1 means it was deleted
      val relatesToPrecedingText = (model as? InlayHighlighterModel)?.relatesToPrecedingText ?: false
      val shiftedPoint = shifter.shiftOnePoint(startVersion, model.start, relatesToPrecedingText)
      return if (shiftedPoint == -1) Range.invalidRange
      else Range(shiftedPoint, shiftedPoint)
    }

    //an original range in client snapshot coordinates
    val initialRange = Range(model.start, model.end)
    // Whether the attribute is verifiable is passed to the shifter here and checked again in
    // `validate` to decide whether text is compared.
    val verifiable = registrationHost.isVerifiable(model.attributeId)

    return shifter.shiftRange(startVersion, initialRange, verifiable)
  }

  /**
   * Checks run in order: the invalid sentinel only logs at debug level, out-of-bounds logs an
   * error, and the text comparison runs only for verifiable attribute ids.
   */
  private fun validate(correctedRange: Range, model: HighlighterModel): Boolean {
    if (correctedRange == Range.invalidRange) {
      logger.debug("Received invalid highlighter. Unrolling ${prettyPrint(model)}")
      return false
    }

    // With textLength 100, a range of (95, 101) is rejected because its end passes the document
    // length.
    if (correctedRange.start < 0 || correctedRange.end > document.textLength) {
      logger.error("Corrected range:$correctedRange for " +
                   "highlighter:${prettyPrint(model)},text:\"${model.textToHighlight}\"} " +
                   "is shifted out of the document (0,${document.textLength})")
      return false
    }

    return !registrationHost.isVerifiable(model.attributeId) ||
           checkHighlighterText(correctedRange, model)
  }

  private fun checkHighlighterText(correctedRange: Range, model: HighlighterModel): Boolean {

    val highlighterText = model.textToHighlight
    // A null or blank expected text is accepted without any comparison.
    if (highlighterText.isNullOrBlank()) return true
    // Keeps `subSequence` from being called with an end past the document length.
    if (correctedRange.end > document.textLength) return false
    val ideaDocumentText = document.immutableCharSequence.subSequence(correctedRange.start, correctedRange.end)

    // Exact character-by-character match between the expected text and the current document slice.
    val isCorrect = highlighterText.contentEquals(ideaDocumentText)
    if (!isCorrect) {
      // Both the shifter's current version and the highlighter's version are logged so the
      // mismatch can be traced.
      val docVersion = shifter.documentSynchronizer.version
      val highlighterVersion = model.documentVersion
      logger.error("Highlighter ${prettyPrint(model)} is applied to the wrong text.\n " +
                   "Versions: document=${docVersion} highlighter=${highlighterVersion}\n" +
                   "Text: \nbackend=\"${highlighterText}\"\n" +
                   "frontend=\"${ideaDocumentText}\"")
    }
    return isCorrect

  }

  fun shrinkHistory() {
    shifter.shrinkHistory()
  }
}
