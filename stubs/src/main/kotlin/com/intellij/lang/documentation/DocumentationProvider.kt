// Stand-in for the IDE host API's documentation provider: what the documentation UI asks.
package com.intellij.lang.documentation

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

/**
 * Only five of the host interface's methods are present, and each defaults to null as it does
 * there.
 */
interface DocumentationProvider {
  fun getQuickNavigateInfo(element: PsiElement?, originalElement: PsiElement?): String? = null
  fun getUrlFor(element: PsiElement?, originalElement: PsiElement?): List<String>? = null
  fun generateDoc(element: PsiElement?, originalElement: PsiElement?): String? = null
  fun getDocumentationElementForLookupItem(psiManager: PsiManager?, `object`: Any?, element: PsiElement?): PsiElement? = null
  fun getDocumentationElementForLink(psiManager: PsiManager?, link: String, context: PsiElement?): PsiElement? = null
}
