/*
 * Line indent provider for one language that never adjusts indentation: getLineIndent returns
 * DO_NOT_ADJUST for every request, and isSuitableFor matches only the constructor's language.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider

open class FrontendDummyLineIndentProvider(private val language: Language) : LineIndentProvider {

  override fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String? {
    return LineIndentProvider.DO_NOT_ADJUST
  }

  override fun isSuitableFor(l: Language?): Boolean = language == l
}
