package com.jetbrains.rdclient.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

class FrontendHeavyFilterFrameBuffer(private val fragment: Document) : Sequence<FrontendHeavyFilterFrame> {
    private val documentLineCount = fragment.lineCount

    override fun iterator(): Iterator<FrontendHeavyFilterFrame> {

        return object : Iterator<FrontendHeavyFilterFrame> {
            private var currentFrameStartLine = 0

            override fun hasNext(): Boolean {
                return currentFrameStartLine < documentLineCount
            }

            override fun next(): FrontendHeavyFilterFrame {
                val startOffset = fragment.getLineStartOffset(currentFrameStartLine)

                if (currentFrameStartLine + FRAME_LENGTH < documentLineCount) {
                    val textEndLine = currentFrameStartLine + FRAME_LENGTH - 1

                    val textRange = TextRange(startOffset, fragment.getLineEndOffset(textEndLine))
                    val nextFrameStartLine = currentFrameStartLine + FRAME_LENGTH - OVERLAP_LENGTH
                    val highlightEndOffset = fragment.getLineEndOffset(nextFrameStartLine - 1)

                    val highlightRange = TextRange(startOffset, highlightEndOffset)

                    currentFrameStartLine = nextFrameStartLine
                    return FrontendHeavyFilterFrame(fragment, textRange, highlightRange)
                } else {
                    assert(documentLineCount > 0)
                    // Moving to the line count makes hasNext false, so this is the last frame.
                    currentFrameStartLine = documentLineCount

                    val range = TextRange(startOffset, fragment.textLength)
                    return FrontendHeavyFilterFrame(fragment, range, range)
                }
            }
        }
    }

    companion object {
        /** Number of lines in a single frame sent to the backend */
        const val FRAME_LENGTH = 100
        /**
         * These lines repeat at the start of the next frame, giving the backend context across
         * frame boundaries.
         */
        const val OVERLAP_LENGTH = 5
    }
}
