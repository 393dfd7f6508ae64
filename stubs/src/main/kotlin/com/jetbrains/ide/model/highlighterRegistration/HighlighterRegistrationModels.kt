// Stand-in for the protocol models the highlighter registration carries: plain classes shaped by
// their callers.
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rider.model.RgbColor

data class IdeaTextAttributesKey(val externalName: String, val fallbackName: String?)

/** [severityId] is a host severity name; unknown names make a severity just below information. */
data class IdeaHighlightInfoType(val severityId: String, val attributesKey: IdeaTextAttributesKey)

enum class IdeaEffectType { BOXED, BOLD_LINE_UNDERSCORE, LINE_UNDERSCORE, STRIKEOUT, WAVE_UNDERSCORE, BOLD_DOTTED_LINE }

/** [fontType] is the host's font style bits (plain 0, bold 1, italic 2). */
data class IdeaTextAttributes(
  val foregroundColor: RgbColor?,
  val backgroundColor: RgbColor?,
  val effectColor: RgbColor?,
  val effectType: IdeaEffectType,
  val fontType: Int,
  val errorStripeColor: RgbColor?
)

enum class HighlighterKind { HIGHLIGHTER, GUTTER_MARK, INLAY, FOLDING }

/** How the frontend treats highlighters of one attribute id. */
data class HighlighterProperties(
  val attributeId: String,
  val kind: HighlighterKind,
  val textAttributesKey: IdeaTextAttributesKey?,
  val highlightInfoType: IdeaHighlightInfoType?,
  val settingsDemoTextTag: String,
  val isRecyclable: Boolean,
  val isGreedyLeft: Boolean,
  val isGreedyRight: Boolean,
  /** The highlighter's text is checked against the document's after its range is shifted. */
  val isVerifiable: Boolean,
  val isBulkUpdatable: Boolean,
  val isVisibleIfFolded: Boolean
)

enum class SettingsPageDisplayPriority {
  GENERAL_SETTINGS, FONT_SETTINGS, COMMON_SETTINGS, CODE_SETTINGS, KEY_LANGUAGE_SETTINGS, LANGUAGE_SETTINGS, OTHER_SETTINGS
}

data class AttributesDescriptorModel(val displayName: String, val key: IdeaTextAttributesKey)

/** A colour settings page: its demo text tags map to keys. */
data class SettingsPageModel(
  val name: String,
  val priority: SettingsPageDisplayPriority,
  val demoText: String,
  val descriptors: List<AttributesDescriptorModel>,
  val highlightingTags: Map<String, IdeaTextAttributesKey>,
  val inlineElementTags: Map<String, IdeaTextAttributesKey>
)
