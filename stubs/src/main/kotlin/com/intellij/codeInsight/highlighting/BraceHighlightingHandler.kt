// Stand-in for the IDE host API's brace highlighting: the bar that marks matched braces.
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.DefaultLineMarkerRenderer
import com.intellij.openapi.editor.markup.LineMarkerRenderer

object BraceHighlightingHandler {
  @JvmField val MATCHED_BRACE_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("MATCHED_BRACE_ATTRIBUTES")

  @JvmStatic fun createLineMarkerRenderer(matched: Boolean): LineMarkerRenderer =
    DefaultLineMarkerRenderer(if (matched) MATCHED_BRACE_ATTRIBUTES else CodeInsightColors.ERRORS_ATTRIBUTES, 1)
}
