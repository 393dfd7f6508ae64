// Stand-in for the IDE host API's markup value types: only the members the project calls.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind

enum class HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

enum class EffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, STRIKEOUT, BOLD_DOTTED_LINE, BOLD_LINE_UNDERSCORE }

enum class SeparatorPlacement { TOP, BOTTOM }

fun interface MarkupEditorFilter {
  fun avaliableIn(editor: Editor): Boolean
}

object MarkupEditorFilterFactory {
  @JvmStatic fun createIsNotDiffFilter() = MarkupEditorFilter { it.editorKind != EditorKind.DIFF }
}
