/*
 * Extension helpers that sort editor range highlighters by whether they carry a backend attribute
 * id and by what else they hold (line marker renderer, inlay, folding, gutter renderer, line
 * separator), with debug printers and severity and colour lookups built on the attached
 * HighlightInfo. The error stripe colour is taken from the highlight's forced attributes, then its
 * forced key, then its severity. vanishHighlighters puts the erase marker in place of the text
 * attributes of qualifying highlighters under a word, and registers their restoration for when the
 * given lifetime terminates.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.editorActions.SelectWordUtil
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.InvalidDataException
import com.intellij.openapi.util.TextRange
import com.intellij.util.Processor
import com.jetbrains.rd.ide.editor.markup.backendAttributeId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.plusAssign
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.SuggestionSeveritiesProvider
import com.jetbrains.rdclient.daemon.components.HighlighterRegistrationHostImpl
import com.jetbrains.rdclient.daemon.highlighters.foldings.foldingInfo
import com.jetbrains.rdclient.daemon.highlighters.gutterMarks.FrontendGutterIconRenderer
import com.jetbrains.rdclient.daemon.highlighters.inlays.inlayInfo
import com.jetbrains.rdclient.util.idea.component1
import com.jetbrains.rdclient.util.idea.component2
import com.jetbrains.rider.model.HighlighterModel

import java.awt.Color

fun HighlighterModel.toIdeaTargetArea() = if (isExactRange) HighlighterTargetArea.EXACT_RANGE else HighlighterTargetArea.LINES_IN_RANGE

val RangeHighlighter.text: String
    get() = document.getText(TextRange(startOffset, endOffset))

/**
 * A highlighter counts as backend when it has an attribute id and is not the caret-dependent bulb;
 * the other isBackend* checks below build on this.
 */
fun RangeHighlighter.isBackendHighlighter() = tryGetAttributeId != null && !isBackendBulb()

fun RangeHighlighter.isBackendLineMarker() = isBackendHighlighter() && lineMarkerRenderer is LineMarkerRenderer

fun RangeHighlighter.isBackendInlay() = isBackendHighlighter() && inlayInfo != null

fun RangeHighlighter.isBackendFolding() = isBackendHighlighter() && foldingInfo != null

/**
 * Bulbs are recognised only by this exact attribute id string, both here and on the model.
 */
fun RangeHighlighter.isBackendBulb() = tryGetAttributeId == "CaretDependentBulb"

fun HighlighterModel.isBackendBulb() = attributeId == "CaretDependentBulb"

fun RangeHighlighter.isBackendGutterMark() = isBackendHighlighter() && !isBackendBulb() && gutterIconRenderer is FrontendGutterIconRenderer

fun RangeHighlighter.isBackendMethodSeparator() = isBackendHighlighter() && lineSeparatorColor != null && lineSeparatorPlacement != null

/**
 * Unlike isBackendHighlighter, this also accepts bulbs: any highlighter with a backend attribute
 * id qualifies.
 */
fun RangeHighlighter.isFromBackend() = backendAttributeId != null

val RangeHighlighter.tryGetAttributeId: String? get() = backendAttributeId

/**
 * Throws InvalidDataException when no backend id is attached; use tryGetAttributeId where absence
 * is expected.
 */
val RangeHighlighter.attributeId: String
    get() = tryGetAttributeId
            ?: throw InvalidDataException("highlighter wasn't registered by Rider")

/**
 * Without a key this falls back to a synthetic name built from the id, which reads
 * "attributeId=null" when no id is attached either.
 */
val RangeHighlighter.attributeKeyName: String
    get() = attributeKey?.externalName ?: "attributeId=$tryGetAttributeId"

val RangeHighlighter.attributeKey: TextAttributesKey?
    get() = highlightInfoType?.attributesKey

val RangeHighlighter.highlightInfoType: HighlightInfoType? get() = HighlightInfo.fromRangeHighlighter(this)?.type

fun RangeHighlighter.prettyPrint(): String = "{\"$attributeKeyName\"; ($startOffset, $endOffset)}"

fun HighlighterModel.prettyPrint(): String = "{id=$id; attributeId=$attributeId; ($start, $end)}"

/**
 * Only a HighlightInfoTypeImpl yields a severity here; any other type, or no attached
 * HighlightInfo, gives null.
 */
val RangeHighlighter.severity: HighlightSeverity?
    get() =
        (this.highlightInfoType as? HighlightInfoType.HighlightInfoTypeImpl)?.getSeverity(null)

/**
 * The first non-null stripe colour wins, in this order: explicitly forced attributes, then the
 * forced key looked up in the scheme, then the severity-based attributes.
 */
fun HighlightInfo.getErrorStripeColor(colorsScheme: EditorColorsScheme): Color? {
    (forcedTextAttributes)?.errorStripeColor?.let { return it }
    (colorsScheme.getAttributes(forcedTextAttributesKey))?.errorStripeColor?.let { return it }
    return attributesFromSeverity(this, colorsScheme)?.errorStripeColor
}

fun attributesFromSeverity(info: HighlightInfo, colorsScheme: EditorColorsScheme): TextAttributes? {
    val severity = info.severity
    // Equality is checked in order; for example a WARNING info maps to WARNINGS_ATTRIBUTES, while
    // an unlisted severity leaves the key null.
    val key = when {
        severity == HighlightSeverity.ERROR -> CodeInsightColors.ERRORS_ATTRIBUTES
        severity == HighlightSeverity.WARNING -> CodeInsightColors.WARNINGS_ATTRIBUTES
        severity == SuggestionSeveritiesProvider.SUGGESTION_SEVERITY -> SuggestionSeveritiesProvider.SUGGESTION
        severity == HighlightSeverity.WEAK_WARNING -> CodeInsightColors.WEAK_WARNING_ATTRIBUTES
        severity == HighlightSeverity.INFORMATION -> CodeInsightColors.INFORMATION_ATTRIBUTES
        severity == HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING -> CodeInsightColors.GENERIC_SERVER_ERROR_OR_WARNING
        else -> null
    }
    return colorsScheme.getAttributes(key)
}

fun vanishHighlighters(lifetime: Lifetime, range: TextRange, editor: Editor) {
    // Returns early so that nothing is erased when there is no live lifetime to restore it.
    if (!lifetime.isAlive) return
    // Passing true lets the document markup model be created if the document has none yet.
    val markup = DocumentMarkupModel.forDocument(editor.document, editor.project, true) as MarkupModelEx
    // The range is widened to the word or lexeme at its start offset; if none is found there, the
    // given range is used unchanged.
    val actualRange = SelectWordUtil.getWordOrLexemeSelectionRange(editor, range.startOffset, SelectWordUtil.JAVA_IDENTIFIER_PART_CONDITION)
        ?: range  //there is no word to vanish
    val (start, end) = actualRange
    val registrationHost = HighlighterRegistrationHostImpl.getInstance()

    // Every branch returns true, so all overlapping highlighters are visited.
    markup.processRangeHighlightersOverlappingWith(start, end, Processor { h ->
        if (!registrationHost.shouldBeVanished(h)) return@Processor true

        val attrs = h.getTextAttributes(null) ?: return@Processor true
        // Skipping already erased highlighters keeps a nested call from capturing ERASE_MARKER as
        // the value to restore.
        if (attrs == TextAttributes.ERASE_MARKER) return@Processor true

        h.textAttributes = TextAttributes.ERASE_MARKER
        // The original attributes come back when the lifetime terminates; highlighters that became
        // invalid meanwhile are left alone.
        lifetime += {
            if (h.isValid) {
                h.textAttributes = attrs
            }
        }
        return@Processor true
    })
}

/**
 * Only verifiable backend highlighters qualify, and the whole fallback chain of the key is walked,
 * so a key inheriting from HTML tag, unused element or injected fragment attributes keeps its
 * highlighting.
 */
private fun HighlighterRegistrationHost.shouldBeVanished(h: RangeHighlighterEx): Boolean {
    val id = h.tryGetAttributeId ?: return false

    if (!isVerifiable(id)) {
        return false
    }

    var key = h.attributeKey

    while (key != null) {
        when (key.externalName) {
            "HTML_TAG" -> return false

            CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES.externalName -> return false

            EditorColors.INJECTED_LANGUAGE_FRAGMENT.externalName -> return false
        }
        key = key.fallbackAttributeKey
    }
    return true
}
