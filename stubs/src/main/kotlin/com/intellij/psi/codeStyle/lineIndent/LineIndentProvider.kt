// Stand-in for the IDE host API's line indent providers: the indent for a new line, or a marker to
// leave it alone.
package com.intellij.psi.codeStyle.lineIndent

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

interface LineIndentProvider {
  fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String?
  fun isSuitableFor(language: Language?): Boolean

  companion object {
    /** Returned to keep the line's indent as it is. */
    const val DO_NOT_ADJUST = "#do not adjust"
  }
}
