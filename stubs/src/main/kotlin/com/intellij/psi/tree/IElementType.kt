// Stand-in for the IDE host API's element types: a named node type of a language.
package com.intellij.psi.tree

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.psi.PsiElement

open class IElementType(val debugName: String, val language: Language?) {
  override fun toString() = debugName
}

/** The type of a file's node: parses the file's text into the node's child. */
open class IFileElementType(language: Language?) : IElementType("FILE", language) {
  open fun doParseContents(chameleon: ASTNode, psi: PsiElement): ASTNode? = null
}
