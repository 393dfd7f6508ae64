/*
 * Converts highlighting data from the protocol model into IntelliJ platform types (severities,
 * text attribute keys, text attributes and effect types) and maps file highlighting settings in
 * both directions. The functions are independent of each other. The only shared state is the
 * read-only map of internal severities that getSeverity consults.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.ide.model.highlighterRegistration.IdeaEffectType
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributes
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rdclient.ui.themes.rgbToColor
import com.jetbrains.rider.model.HighlightingSettingsModel
import com.jetbrains.rider.model.HighlightingSettingsState

/**
 * Keyed by severity name so that getSeverity can resolve platform severities by model id when the
 * registrar does not return them.
 */
private val IJ_INTERNAL_SEVERITIES = listOf(
  HighlightInfoType.SYMBOL_TYPE_SEVERITY,
  HighlightInfoType.INJECTED_FRAGMENT_SYNTAX_SEVERITY,
  HighlightInfoType.INJECTED_FRAGMENT_SEVERITY,
  HighlightInfoType.ELEMENT_UNDER_CARET_SEVERITY,
  HighlightInfoType.HIGHLIGHTED_REFERENCE_SEVERITY
).map { it.name to it }.toMap()

/**
 * Lookup order is the registrar, then the internal map, then a new severity ranked one below
 * INFORMATION. For example, an unknown id "X" yields severity "X" with INFORMATION.myVal - 1, so
 * it sorts just under INFORMATION.
 */
fun getSeverity(info: IdeaHighlightInfoType): HighlightSeverity =
  SeverityRegistrar.getSeverityRegistrar(null).getSeverity(info.severityId) ?: IJ_INTERNAL_SEVERITIES[info.severityId]
  ?: HighlightSeverity(info.severityId, HighlightSeverity.INFORMATION.myVal - 1)

fun toTextAttributeKey(textAttributesKey: IdeaTextAttributesKey): TextAttributesKey {
  val (externalName, fallbackName) = textAttributesKey
  val probablyExistingKey = TextAttributesKey.createTextAttributesKey(externalName)
  // createTextAttributesKey returns the existing key when the name is already known. A fallback is
  // attached only when the model names one and the key has none, so a fallback that is already
  // registered is kept.
  return if (fallbackName != null && probablyExistingKey.fallbackAttributeKey == null) {
    val fallback = TextAttributesKey.createTextAttributesKey(fallbackName)
    TextAttributesKey.createTextAttributesKey(externalName, fallback)
  } else {
    probablyExistingKey
  }
}

/**
 * Each model color is nullable, and a null color stays unset in the result. The error stripe color
 * is set after construction because this constructor does not take it.
 */
fun toIdeaAttributes(modelAttributes: IdeaTextAttributes): TextAttributes {
  val fg = modelAttributes.foregroundColor?.rgbToColor()
  val bg = modelAttributes.backgroundColor?.rgbToColor()
  val effectColor = modelAttributes.effectColor?.rgbToColor()
  val errorStripeColor = modelAttributes.errorStripeColor?.rgbToColor()
  val effectType = toEffectType(modelAttributes.effectType)
  val fontType = modelAttributes.fontType
  val attributes = TextAttributes(fg, bg, effectColor, effectType, fontType)
  attributes.errorStripeColor = errorStripeColor
  return attributes
}

/**
 * This is an exhaustive when expression, so adding a model effect type stops compilation until the
 * new value is mapped here.
 */
fun toEffectType(ideaEffectType: IdeaEffectType): EffectType = when (ideaEffectType) {
  IdeaEffectType.BOXED -> EffectType.BOXED
  IdeaEffectType.BOLD_LINE_UNDERSCORE -> EffectType.BOLD_LINE_UNDERSCORE
  IdeaEffectType.LINE_UNDERSCORE -> EffectType.LINE_UNDERSCORE
  IdeaEffectType.STRIKEOUT -> EffectType.STRIKEOUT
  IdeaEffectType.WAVE_UNDERSCORE -> EffectType.WAVE_UNDERSCORE
  IdeaEffectType.BOLD_DOTTED_LINE -> EffectType.BOLD_DOTTED_LINE
}


/**
 * Maps the three supported settings. FileHighlightingSetting.NONE throws IllegalStateException
 * through error().
 */
fun FileHighlightingSetting.toModel(): HighlightingSettingsModel =
  HighlightingSettingsModel(when (this) {
    FileHighlightingSetting.SKIP_HIGHLIGHTING -> HighlightingSettingsState.NONE
    FileHighlightingSetting.SKIP_INSPECTION -> HighlightingSettingsState.SYNTAX_ONLY
    FileHighlightingSetting.FORCE_HIGHLIGHTING -> HighlightingSettingsState.FULL
    FileHighlightingSetting.NONE -> error("invalid FileHighlightingSetting.NONE has unclear semantic and is not used in IJ")
  })

/**
 * This is the inverse of toModel, so converting any of the three supported states there and back
 * returns the same value.
 */
fun HighlightingSettingsModel.fromModel(): FileHighlightingSetting = when (state) {
  HighlightingSettingsState.NONE -> FileHighlightingSetting.SKIP_HIGHLIGHTING
  HighlightingSettingsState.SYNTAX_ONLY -> FileHighlightingSetting.SKIP_INSPECTION
  HighlightingSettingsState.FULL -> FileHighlightingSetting.FORCE_HIGHLIGHTING
}
