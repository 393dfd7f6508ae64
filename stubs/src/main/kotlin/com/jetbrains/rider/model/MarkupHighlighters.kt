// Stand-in for the protocol models of highlighters: plain classes shaped by their callers. Every
// highlighter ends its constructor with the base fields (layer, isExactRange, documentVersion,
// textToHighlight, id, attributeId, start, end).
package com.jetbrains.rider.model

import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributes

/**
 * [start] and [end] are offsets in the text at [documentVersion]; [textToHighlight] is the text
 * they covered there, when the backend sends it.
 */
abstract class HighlighterModel(
  val layer: Int,
  val isExactRange: Boolean,
  val documentVersion: AbstractDocumentVersion,
  val textToHighlight: String?,
  val id: Long,
  val attributeId: String,
  val start: Int,
  val end: Int
)

class HighlightInfoModel(val type: IdeaHighlightInfoType, val description: String?, val tooltip: String?)

/** Without [info], the type comes from the attribute id and the tooltip is asked for by id. */
class DefaultHighlighterModel(
  val info: HighlightInfoModel?, val afterEndOfLine: Boolean, val needsUpdateOnTyping: Boolean,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

class CustomStyleHighlighterModel(
  val lightAttributes: IdeaTextAttributes, val darkAttributes: IdeaTextAttributes,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

/** [kind] names the sort of mark (it sets the mark's weight); [popupActions] are action ids. */
class GutterMarkHighlighterModel(
  val icon: IconModel?, val priority: Int, val kind: String, val tooltip: String?, val isNavigatable: Boolean, val popupActions: List<String>?,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

enum class LineMarkerPosition { LEFT, RIGHT, CUSTOM }

/** [rendererId] names a renderer provider; without it, [rendererAttributeId] gives the colour. */
class LineMarkerHighlighterModel(
  val rendererId: String?, val rendererAttributeId: String?, val thickness: Int, val deepness: Int, val position: LineMarkerPosition, val isActive: Boolean,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

class MatchedBraceLineMarkerModel(
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

enum class MethodSeparatorPlacement { TOP, BOTTOM }

class MethodSeparatorHighlighterModel(
  val placement: MethodSeparatorPlacement,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

/** A zero-length highlighter; [relatesToPrecedingText] keeps it with the text before it. */
class InlayHighlighterModel(
  val text: RichTextModel, val relatesToPrecedingText: Boolean,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)

class FoldingHighlighterModel(
  val placeholderText: String, val collapsedByDefault: Boolean,
  layer: Int, isExactRange: Boolean, documentVersion: AbstractDocumentVersion, textToHighlight: String?, id: Long, attributeId: String, start: Int, end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, textToHighlight, id, attributeId, start, end)
