package com.jetbrains.rdclient.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import kotlin.math.max
import kotlin.math.min

/**
 * Represents data a frame which is sent to determine syntax highlight.
 *
 * @property fragment A part of a document to analyze
 * @property textRange Range of text sent to backend to perform syntax highlight
 * @property highlightRange Range determining to which part of text the backend response should be applied
 */
open class FrontendHeavyFilterFrame(private val fragment: Document, private val textRange : TextRange, val highlightRange: TextRange) {
    val text: String
        get() = fragment.getText(textRange)

    /**
     * rangeStart and rangeEnd are relative to the frame text. The result holds the link's lines
     * plus up to five lines either side, clamped to the document.
     */
    fun getNavigationContext(rangeStart : Int, rangeEnd : Int): FrontendFilterNavigationContext {
        //highlighting result has relative offsets to the whole frame we sent to backend to highlight, so patch them with frame start offset
        val hyperlinkRange = TextRange(highlightRange.startOffset + rangeStart, highlightRange.startOffset + rangeEnd)
        assert(highlightRange.contains(hyperlinkRange.startOffset))

        val contextOverlap = 5
        val contextStartLine = max(fragment.getLineNumber(hyperlinkRange.startOffset) - contextOverlap, 0)
        val contextStartLineOffset = fragment.getLineStartOffset(contextStartLine)

        val contextEndLine = min(fragment.getLineNumber(hyperlinkRange.endOffset) + contextOverlap, fragment.lineCount - 1)
        val contextEndLineOffset = fragment.getLineEndOffset(contextEndLine)

        // Adding delta to frame-relative offsets gives offsets within the context text. For
        // example, a frame at 300 with context from 240 gives delta 60.
        val delta = highlightRange.startOffset - contextStartLineOffset
        val contextText = fragment.getText(TextRange(contextStartLineOffset, contextEndLineOffset))

        return FrontendFilterNavigationContext(contextText, delta)
    }
}
