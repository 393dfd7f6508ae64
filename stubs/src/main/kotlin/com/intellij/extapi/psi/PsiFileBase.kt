// Stand-in for the IDE host API's base of a language's files: the tree is parsed from the file's
// text by its language's parser definition on first use.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.TreeElement
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

abstract class PsiFileBase(val viewProvider: FileViewProvider, val language: Language) : PsiFile(viewProvider.project, viewProvider.virtualFile) {
  abstract fun getFileType(): FileType

  val node: ASTNode by lazy {
    val text = FileDocumentManager.getInstance().getDocument(viewProvider.virtualFile)?.text ?: ""
    val type = LanguageParserDefinitions.INSTANCE.forLanguage(language)!!.getFileNodeType()
    TreeElement(type, text, type.doParseContents(TreeElement(type, text), this))
  }
}
