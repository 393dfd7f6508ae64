/*
 * Presents a protocol usage as a lightweight PSI element, so platform code that expects PSI can
 * show and navigate it. Its name and text come from the usage presentation's plain text, and its
 * range comes from the model's offsets. Its parent is the PSI file found for the usage's file.
 * Navigation does not happen locally: it is fired as a signal carrying the usage index on the
 * usage list model. The element has no tree node, no children and no language-specific behaviour.
 */
package com.jetbrains.rdclient.usages

import com.intellij.lang.Language
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.RdUsageList
import com.jetbrains.rider.model.RdUsageNavigationData
import javax.swing.Icon

class FrontendUsagePsiElement(val usage: FrontendUsageBase, val usagesList: RdUsageList, val myProject: Project)
    : PsiElementBase(), NavigationItem, ItemPresentation {

    override fun getName(): String = usage.presentation.plainText

    override fun getPresentation(): ItemPresentation = this

    override fun navigate(requestFocus: Boolean) {
        // The receiver of the signal turns the index back into a location; the focus flag is
        // passed through unchanged.
        usagesList.navigateTo.fire(RdUsageNavigationData(usage.index, requestFocus))
    }
    override fun canNavigate(): Boolean = true
    override fun canNavigateToSource(): Boolean = true

    override fun getTextRange(): TextRange = usage.model.run { TextRange(startOffset, endOffset) }

    override fun getProject(): Project = myProject

    /**
     * The parent is null when the usage has no file or when no PSI file is found for it.
     */
    override fun getParent(): PsiElement? = containingFile

    override fun getContainingFile(): PsiFile? = usage.file?.let { PsiManager.getInstance(myProject).findFile(it) }

    override fun getTextLength(): Int = text.length

    override fun getText(): String = name

    override fun textToCharArray(): CharArray = text.toCharArray()

    /**
     * Checks the name, which is the same string that the text accessors return.
     */
    override fun textContains(c: Char): Boolean = c in  name

    override fun acceptChildren(visitor: PsiElementVisitor) {}

    override fun isValid() = true

    override fun getPresentableText(): String = name

    override fun getLocationString(): Nothing? = null

    override fun getIcon(unused: Boolean): Icon? = usage.model.icon?.toIdeaIcon(myProject)

    override fun getLanguage(): Language = Language.ANY

    override fun isWritable(): Boolean = false

    override fun getNode(): Nothing? = null

    /**
     * The text offset equals the model's start offset; for example, a usage spanning 10 to 15
     * reports 10.
     */
    override fun getTextOffset(): Int = startOffsetInParent

    override fun getChildren(): Array<PsiElement> = emptyArray()

    override fun getStartOffsetInParent(): Int = textRange?.startOffset ?: 0

    override fun findElementAt(offset: Int): Nothing? = null
}
