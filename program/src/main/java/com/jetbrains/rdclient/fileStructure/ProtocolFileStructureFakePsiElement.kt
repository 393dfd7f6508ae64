/*
 * Wraps one node of a protocol code-structure tree as a read-only PSI element. Presentation and
 * navigation go to the paired tree element, while the name, text and range come from the node. The
 * parent is the parent tree element's fake node, or else the file found through GotoHost and
 * PsiManager from the editable entity id.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.rdclient.gotoType.GotoHost
import com.jetbrains.rdclient.util.idea.toIdeaRange
import com.jetbrains.rider.model.CodeStructureTreeNode
import com.jetbrains.rider.model.EditableEntityId
import javax.swing.Icon

class ProtocolFileStructureFakePsiElement(
    val node: CodeStructureTreeNode,
    val treeElement : ProtocolStructureViewTreeElement,
    val myProject: Project,
    val editableEntityId: EditableEntityId?
) : FakePsiElement() {

    /**
     * Converted once at construction; null when the node has no declaration range.
     */
    val declarationRange: TextRange? = node.declarationRange?.toIdeaRange()

    override fun getName(): String = node.name

    private var glyphIcon: Icon? = null

    override fun getPresentation(): ItemPresentation = treeElement.presentation

    override fun navigate(requestFocus: Boolean) = treeElement.navigate(requestFocus)

    override fun canNavigate(): Boolean = treeElement.canNavigate()

    override fun canNavigateToSource(): Boolean = treeElement.canNavigateToSource()

    override fun getTextRange() : TextRange = TextRange(node.offset, node.endOffset)

    /**
     * Equality is by identity of the wrapped node, so wrappers around the same node instance are
     * equal and also share its hash.
     */
    override fun equals(other: Any?): Boolean = (other as? ProtocolFileStructureFakePsiElement)?.node === node

    override fun hashCode(): Int = node.hashCode()

    override fun getProject():Project = myProject

    /**
     * Falls back to the containing file, which may itself be null, when there is no parent tree
     * element or it has no fake node.
     */
    override fun getParent(): PsiElement? = treeElement.parent?.myFakePsiNode ?: containingFile

    /**
     * Null when there is no entity id, GotoHost finds no file, or PsiManager has no PSI for it.
     */
    override fun getContainingFile(): PsiFile? = editableEntityId?.let { GotoHost.getInstance(myProject).getItemContainingFile(it) }?.let {
        PsiManager.getInstance(myProject).findFile(it)
    }

    override fun getTextLength(): Int = text.length

    /**
     * The text is only the node name, so the text length, character array and textContains all
     * work on the name.
     */
    override fun getText(): String = name

    override fun textToCharArray(): CharArray = text.toCharArray()

    override fun textContains(c: Char): Boolean = name.contains(c)

    override fun acceptChildren(visitor: PsiElementVisitor) {}

    override fun isValid(): Boolean = true

    override fun isWritable(): Boolean = false
}
