// Stand-in for the IDE host API's parsing: a parser definition per language (the one whose file
// node belongs to it) turns a file's text into a tree of nodes under a file node.
package com.intellij.lang

import com.intellij.openapi.extensions.Extensions
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType

interface ASTNode {
  val elementType: IElementType
  val chars: CharSequence
  val firstChildNode: ASTNode?
  val text: String get() = chars.toString()
}

/** A leaf holds its text; a file node holds its text and its one child. */
class TreeElement(override val elementType: IElementType, override val chars: CharSequence, override val firstChildNode: ASTNode? = null) : ASTNode

object ASTFactory {
  @JvmStatic fun leaf(type: IElementType, text: CharSequence): ASTNode = TreeElement(type, text)
}

interface ParserDefinition {
  fun getFileNodeType(): IFileElementType
  fun createFile(viewProvider: FileViewProvider): PsiFile
}

class LanguageParserDefinitions {
  fun forLanguage(language: Language): ParserDefinition? =
    Extensions.getRootArea().getExtensionPoint<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList
      .firstOrNull { it.getFileNodeType().language == language }

  companion object {
    @JvmField val INSTANCE = LanguageParserDefinitions()
  }
}
