/*
 * Base highlight info that fills in its tooltip and description only when asked. Both getters call
 * calculateTooltip, which subclasses implement and which stores results through setToolTip and
 * setDescription. Until a result is stored, the tooltip is null. Equality compares range,
 * severity, type, gutter icon and forced attributes, but never the lazily loaded text.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange

abstract class FrontendLazyTooltipHighlightInfo(forcedTextAttributes: TextAttributes?,
                                                infoType: HighlightInfoType,
                                                range: TextRange,
                                                isAfterEOL: Boolean,
                                                needsUpdate: Boolean?
) : HighlightInfo(
        forcedTextAttributes,
        infoType.attributesKey,
        infoType,
        range.startOffset,
        range.endOffset,
        "",
        null,
        infoType.getSeverity(null),
        isAfterEOL,
        needsUpdate,
        false,
        0,
        null, null, null, 0
) {

    /**
     * Stays null until a calculation stores a value; a calculation that finishes later is seen by
     * the next getToolTip call.
     */
    private var _tooltip: String? = null

    // The tooltip is computed on first request
    override fun getToolTip(): String? {
        calculateTooltip()
        return _tooltip
    }

    protected fun setToolTip(value: String?) {
        _tooltip = value
    }

    private var _description: String? = null

    protected fun setDescription(value: String?) {
        _description = value
    }

    override fun getDescription(): String? {
        // Unlike getToolTip, this runs the calculation inside a read action.
        ApplicationManager.getApplication().runReadAction(Computable { calculateTooltip() })
        // When nothing was stored, falls back to the base description, which the constructor sets
        // to an empty string.
        return _description ?: super.getDescription()
    }

    abstract fun calculateTooltip()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is HighlightInfo) return false

        return other.startOffset == this.startOffset && other.endOffset == this.endOffset && _equals(other)
    }

    protected open fun equalsByActualOffset(info: HighlightInfo): Boolean {
        if (info === this) return true

        // Makes the same checks as equals, but on the actual offsets instead of startOffset and
        // endOffset.
        return info.actualStartOffset == this.actualStartOffset && info.actualEndOffset == this.actualEndOffset && _equals(info)
    }

    private fun _equals(info: HighlightInfo): Boolean {
        // Severity is compared by identity; the other fields go through Comparing.equal, so two
        // nulls count as equal.
        return (info.severity === severity
                && Comparing.equal(info.type, type)
                && Comparing.equal(info.gutterIconRenderer, gutterIconRenderer)
                && Comparing.equal(info.forcedTextAttributes, forcedTextAttributes)
                && Comparing.equal(info.forcedTextAttributesKey, forcedTextAttributesKey))
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
