/*
 * Converts text ranges between the protocol model and the IDE form by copying the start and end
 * offsets, and lets a TextRange be destructured.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.util.TextRange
import com.jetbrains.rider.model.RdTextRange

fun RdTextRange.toIdeaRange() = TextRange(startOffset, endOffset)

/**
 * Builds an empty range at a single point: offset 5 gives 5..5.
 */
fun RdTextRange.Companion.fromOffset(offset: Int) = RdTextRange(offset, offset)

fun TextRange.toRdTextRange() = RdTextRange(startOffset, endOffset)

/**
 * With component2, this lets a caller write val (start, end) = range.
 */
operator fun TextRange.component1() = startOffset

operator fun TextRange.component2() = endOffset
