/*
 * Passes read and write usage ranges, computed elsewhere, into the platform's highlight-usages
 * machinery. The ranges are written into the base class fields at construction, so the handler has
 * no target elements. Its targets are an empty list, selection passes them through unchanged, and
 * computing usages does nothing.
 */
package com.jetbrains.rdclient.usages

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.Consumer
import java.util.ArrayList

class FrontendHighlightUsagesHandler (readUsages: List<TextRange>, writeUsages: List<TextRange>, editor: Editor, file: PsiFile) :
        HighlightUsagesHandlerBase<PsiElement>(editor, file){
    init {
        myReadUsages = readUsages
        myWriteUsages = writeUsages
    }

    override fun getTargets(): List<PsiElement> = ArrayList()

    override fun selectTargets(targets: List<PsiElement>, selectionConsumer: Consumer<in List<PsiElement>>) {
        selectionConsumer.consume(targets)
    }

    override fun computeUsages(targets: List<PsiElement>) {
    }
}
