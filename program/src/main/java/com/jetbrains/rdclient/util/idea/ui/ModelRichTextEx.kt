/*
 * Converts protocol rich-text models into IntelliJ UI text: usage text chunks,
 * ColoredTextContainer fragments, and StatusText empty-state messages with clickable links. Each
 * part goes through toSimpleTextAttributes, which combines effect and font style into one style
 * bitmask and resolves AbstractColor values with toColor. It also contrasts the foreground against
 * the part's own background or a caller-supplied one. bindToBeEmptyText rebuilds a StatusText on
 * every change of a reactive property for as long as the lifetime lasts.
 */
package com.jetbrains.rdclient.util.idea.ui

import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.usages.TextChunk
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeEmptyText
import com.jetbrains.ide.model.uiautomation.BeUserAction
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rdclient.ui.themes.ColorHost
import com.jetbrains.rdclient.ui.themes.rgbaToColor
import com.jetbrains.rdclient.ui.themes.rgbToColor
import com.jetbrains.rider.model.AbstractColor
import com.jetbrains.rider.model.DualColor
import com.jetbrains.rider.model.EffectStyle
import com.jetbrains.rider.model.FontStyle
import com.jetbrains.rider.model.RgbColor
import com.jetbrains.rider.model.RgbaColor
import com.jetbrains.rider.model.RichStringModel
import com.jetbrains.rider.model.RichTextModel
import com.jetbrains.rider.model.ThemeColorId
import java.awt.Color
import java.awt.Font
import java.awt.event.ActionListener

fun RichTextModel.toTextChunks(): Array<TextChunk> = parts
        .map {
            // The tree background is used only to check contrast; the chunk itself keeps just the
            // part's own background, because toSimpleTextAttributes stores only localBgColor.
            TextChunk(
                    it.toSimpleTextAttributes(globalBgColor = UIUtil.getTreeTextBackground()).toTextAttributes(),
                    it.text
            )
        }
        .toTypedArray()

fun ColoredTextContainer.append(richText: RichTextModel?, bgColor: Color?) {
    // A null model shows a fixed placeholder in regular attributes rather than an empty row.
    if (richText == null) {
        append("unnamed item", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        return
    }

    richText.parts.forEach {
        append(it.text, it.toSimpleTextAttributes(bgColor))
    }
}

fun RichStringModel.toSimpleTextAttributes(
        globalBgColor: Color? = null,
        overrideFgColor: Color? = null,
        addContrastToForegroundIfNeeded: Boolean = true
): SimpleTextAttributes {
    // Effect and font styles are OR'd as bit flags, so StraightUnderline with Bold gives
    // STYLE_UNDERLINE | STYLE_BOLD. An effect style not listed here throws.
    val style = when (effectStyle) {
        EffectStyle.StraightUnderline -> SimpleTextAttributes.STYLE_UNDERLINE
        EffectStyle.WeavyUnderline -> SimpleTextAttributes.STYLE_WAVED
        EffectStyle.StrikeOut -> SimpleTextAttributes.STYLE_STRIKEOUT
        EffectStyle.SearchMatch_IDEA -> SimpleTextAttributes.STYLE_SEARCH_MATCH
        EffectStyle.None -> SimpleTextAttributes.STYLE_PLAIN
        else -> throw IllegalArgumentException("Unexpected EffectStyle value:  $effectStyle")
    } or fontStyle.toSimpleTextAttributesStyle()

    // An override foreground takes precedence over the part's own color.
    var fgColor = overrideFgColor ?: foregroundColor?.toColor()
    val localBgColor = backgroundColor?.let { it.toColor() }
    // globalBgColor is only a fallback for the contrast check below; the returned attributes
    // receive localBgColor, so the caller's background is never stored in them.
    val bgColor = localBgColor ?: globalBgColor

    // Contrast is applied only when both a foreground and some background are known; otherwise the
    // foreground, possibly null, passes through unchanged.
    fgColor = if (fgColor != null && bgColor != null) {
        bgColor.getContrastedForegroundIfNotThemed(fgColor, addContrastToForegroundIfNeeded)
    } else {
        fgColor
    }

    return SimpleTextAttributes(localBgColor, fgColor, effectColor?.toColor(), style)
}

/**
 * A DualColor becomes a JBColor that chooses its light or dark value from the current theme, while
 * a ThemeColorId is looked up through ColorHost each time this is called.
 */
fun AbstractColor.toColor(): Color = when (this) {
    is RgbaColor -> this.rgbaToColor()
    is RgbColor -> this.rgbToColor()
    is DualColor -> JBColor(lightColor.rgbaToColor(), darkColor.rgbaToColor())
    is ThemeColorId -> ColorHost.getInstance().getColor(this)
    else -> throw IllegalArgumentException("Unexpected AbstractColor value: $this")
}

/**
 * Underline and Strikeout map to the same flags as the matching effect styles, so they combine
 * naturally with the effect style in toSimpleTextAttributes.
 */
fun FontStyle.toSimpleTextAttributesStyle(): Int = when (this) {
    FontStyle.Regular -> SimpleTextAttributes.STYLE_PLAIN
    FontStyle.Italic -> SimpleTextAttributes.STYLE_ITALIC
    FontStyle.Bold -> SimpleTextAttributes.STYLE_BOLD
    FontStyle.Strikeout -> SimpleTextAttributes.STYLE_STRIKEOUT
    FontStyle.Underline -> SimpleTextAttributes.STYLE_UNDERLINE
    else -> throw IllegalArgumentException()
}

/**
 * Only Regular, Italic and Bold have editor font types; any other style throws.
 */
fun FontStyle.toEditorFontType(): EditorFontType = when (this) {
    FontStyle.Regular -> EditorFontType.PLAIN
    FontStyle.Italic -> EditorFontType.ITALIC
    FontStyle.Bold -> EditorFontType.BOLD
    else -> throw IllegalArgumentException("Style $this can't be converted to editor font style")
}

/**
 * Unlike the other mappings, unlisted styles fall back to plain instead of throwing.
 */
fun FontStyle.toSwingFontStyle(): Int = when (this) {
    FontStyle.Bold -> Font.BOLD
    FontStyle.Italic -> Font.ITALIC
    else -> Font.PLAIN
}

fun StatusText.bindToBeEmptyText(lifetime: Lifetime, emptyText: IProperty<BeEmptyText?>) {
    emptyText.advise(lifetime) {
        // Clearing first stops text from earlier values piling up across updates.
        clear()

        // A null value restores the platform's default empty text.
        if (it == null) {
            setText(StatusText.getDefaultEmptyText())
        } else {
            appendRichText(it.text, it.actions)

            val secondaryText = it.secondaryText
            if (secondaryText != null) {
                appendSecondaryRichText(secondaryText, it.secondaryActions)
            }
        }
    }
}

/**
 * Appends to the primary text line; the secondary variant below differs only in calling
 * appendSecondaryText.
 */
fun StatusText.appendRichText(richText: RichTextModel, actions: List<BeUserAction>?) {
    appendRichText(richText, actions) { text, attributes, listener -> appendText(text, attributes, listener) }
}

fun StatusText.appendSecondaryRichText(richText: RichTextModel, actions: List<BeUserAction>?) {
    appendRichText(richText, actions) { text, attributes, listener -> appendSecondaryText(text, attributes, listener) }
}

// Underlined parts (or the single part when there is exactly one action) become links bound to the next action.
private fun appendRichText(richText: RichTextModel, actions: List<BeUserAction>?, appender: (String, SimpleTextAttributes, ActionListener?) -> StatusText) {
    // When there is exactly one part and one action, that part becomes a link even if it is not
    // underlined.
    val onlyOnePartAndOneActionExist = richText.parts.size == 1 && actions?.size == 1
    var actionIdx = 0

    richText.parts.forEach {
        val partIsUnderlined = it.fontStyle == FontStyle.Underline

        // Each linked part takes the next action in order, so the second underlined part is bound
        // to actions[1]. With a null action list, every part is rendered plain.
        if (actions != null && (partIsUnderlined || onlyOnePartAndOneActionExist)) {
            val userAction = actions[actionIdx++]

            appender(
                    it.text,
                    SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES,
                    ActionListener {
                        // Clicking the link fires the action's click signal with Unit.
                        userAction.click.fire(Unit)
                    }
            )
        } else {
            appender(
                    it.text,
                    StatusText.DEFAULT_ATTRIBUTES,
                    null
            )
        }
    }
}
