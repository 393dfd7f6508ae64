// Stand-in for the IDE host API's text range arithmetic: shifting, and overlap with ends included.
package com.intellij.openapi.util

fun TextRange.shiftRight(delta: Int): TextRange = TextRange(startOffset + delta, endOffset + delta)

fun TextRange.intersects(range: TextRange): Boolean = maxOf(startOffset, range.startOffset) <= minOf(endOffset, range.endOffset)
