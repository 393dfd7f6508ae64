/*
 * Declares two hooks that take a document offset, a document, a PSI element and a completion
 * offset, and return a character pattern or null.
 */
package com.jetbrains.rdclient.completion

import com.intellij.openapi.editor.Document
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement

interface ICompletionHelper {
    fun getIdentifierPart(documentOffset: Int, document: Document, element: PsiElement, completionOffset: Int): ElementPattern<Char>?
    fun getIdentifierStart(documentOffset: Int, document: Document, element: PsiElement, completionOffset: Int): ElementPattern<Char>?
}
