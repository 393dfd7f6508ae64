/*
 * Treats backend-managed files as unparsed plain text. The file element type turns the whole
 * content into a single leaf, and files are created as IdeaBackendPsiFile.
 */
package com.jetbrains.rdclient.idea

import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.openapi.fileTypes.PlainTextParserDefinition
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType

class IdeaBackendParserDefinition : PlainTextParserDefinition() {

    companion object {
        val IDEA_BACKEND_PLAIN_TEXT = IElementType("IDEA_BACKEND_PLAIN_TEXT", IdeaBackendLanguage)
    }

    private object FILE_ELEMENT_TYPE : IFileElementType(IdeaBackendLanguage) {
        override fun doParseContents(chameleon: ASTNode, psi: PsiElement): ASTNode {
            // Does no lexing: the full text becomes one IDEA_BACKEND_PLAIN_TEXT leaf, so the file
            // node has exactly one child.
            return ASTFactory.leaf(IDEA_BACKEND_PLAIN_TEXT, chameleon.chars)
        }
    }

    override fun getFileNodeType(): IFileElementType {
        return FILE_ELEMENT_TYPE
    }

    override fun createFile(viewProvider: FileViewProvider): PsiFile {
        return IdeaBackendPsiFile(viewProvider)
    }

}
