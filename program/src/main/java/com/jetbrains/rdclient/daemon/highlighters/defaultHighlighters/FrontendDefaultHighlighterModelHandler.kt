/*
 * Converts default highlighter models into IntelliJ `HighlightInfo` objects attached to range
 * highlighters, which supply the error stripe tooltip, attributes key and stripe colour.
 * `initialize` builds the info through `createHighlightInfo` and then configures the highlighter
 * from it, while `registrationHost` maps the model's type and attribute ids to IntelliJ types and
 * keys. Models that carry inline info get their description and tooltip directly. Models without
 * inline info get a tooltip fetched later through `tooltipProvider` by model id. `compare`
 * delegates to a shared comparator, and `move` copies the model with new offsets.
 */
package com.jetbrains.rdclient.daemon.highlighters.defaultHighlighters

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.TextRange
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendAsyncTooltipHighlightInfo
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendHighlightInfo
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rdclient.daemon.util.getErrorStripeColor
import com.jetbrains.rider.model.DefaultHighlighterModel
import com.jetbrains.rider.model.HighlighterModel

/**
 * Each instance holds the tooltip provider created for one document's markup model, so a handler
 * belongs to that document.
 */
@Suppress("UnstableApiUsage")
internal class FrontendDefaultHighlighterModelHandler(
  private val document: Document,
  private val registrationHost: HighlighterRegistrationHost,
  private val editorColorsManager: EditorColorsManager,
  private val tooltipProvider: FrontendTooltipProvider
) : IProtocolHighlighterModelHandler {

  override fun accept(model: HighlighterModel): Boolean = model is DefaultHighlighterModel

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    model as DefaultHighlighterModel
    // The info's range is taken from the highlighter's offsets at this moment, not from the model.
    createHighlightInfo(
      TextRange(highlighter.startOffset, highlighter.endOffset), model)?.apply {
      // After this cast, `highlighter` is smart-cast to `RangeHighlighterEx` for the rest of the
      // block, which the after-end-of-line and stripe setters below need.
      setHighlighter(highlighter as RangeHighlighterEx)
      highlighter.setAfterEndOfLine(isAfterEndOfLine)
      // The info object itself is set as the error stripe tooltip.
      highlighter.setErrorStripeTooltip(this)

      val attributesKey = registrationHost.getTextAttributesKey(model.attributeId)
      // An attribute id the host does not know yields null, and the highlighter then keeps its
      // existing attributes key.
      if (attributesKey != null) {
        highlighter.textAttributesKey = attributesKey
      }

      // Only severities above INFORMATION get their error stripe color synced here
      if (severity > HighlightSeverity.INFORMATION) {
        val infoColor = getErrorStripeColor(editorColorsManager.globalScheme)
        val highlighterColor = highlighter.getErrorStripeMarkColor(editorColorsManager.globalScheme)
        // The stripe colour is written only when it differs from what the highlighter would
        // already report for the global scheme.
        if (infoColor != highlighterColor) {
          highlighter.errorStripeMarkColor = infoColor
        }
      }
    }
  }

  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
    HighlighterModelAgnosticComparator.compare(model, highlighter)

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
    model as DefaultHighlighterModel
    // Only the offsets change; for example, moving a model from 10..20 to 12..22 keeps `info`,
    // `afterEndOfLine`, `needsUpdateOnTyping`, id and `documentVersion` as they were.
    return DefaultHighlighterModel(model.info,
                                   model.afterEndOfLine,
                                   model.needsUpdateOnTyping,
                                   model.layer,
                                   model.isExactRange,
                                   model.documentVersion,
                                   model.textToHighlight,
                                   model.id,
                                   model.attributeId,
                                   startOffset,
                                   endOffset)
  }

  /**
   * With inline info, the type comes from `info.type` and the description and tooltip are passed
   * in directly. Without it, the type is looked up by `attributeId` and the tooltip is deferred to
   * `tooltipProvider`, keyed by `model.id`.
   */
  private fun createHighlightInfo(range: TextRange, model: DefaultHighlighterModel): HighlightInfo? {
    val isAfterEOL = model.afterEndOfLine
    val needsUpdate = model.needsUpdateOnTyping
    val infoModel = model.info
    if (infoModel != null) {
      val infoType = registrationHost.getHighlightInfoType(infoModel.type)
      return FrontendHighlightInfo(infoType, range, infoModel.description, infoModel.tooltip, isAfterEOL, needsUpdate)
    }
    else {
      // Only the path without inline info fails hard: a model whose info is null and whose
      // `attributeId` the host cannot resolve throws, and the message names both the id and the
      // range.
      val infoType = registrationHost.getHighlightInfoType(model.attributeId)
                     ?: throw IllegalStateException("highlighter type: '${model.attributeId}', range: $range can't be used to create HighlightInfo")
      return FrontendAsyncTooltipHighlightInfo(null, infoType, range, isAfterEOL, needsUpdate, model.id, tooltipProvider)
    }
  }
}
