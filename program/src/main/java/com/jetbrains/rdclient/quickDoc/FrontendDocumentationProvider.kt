/*
 * Provides quick documentation for the fake quick-doc elements and turns documentation links into
 * new URL elements. generateDoc returns stored HTML for an element that already carries info. For
 * a URL element it asks the element's quickDocHost to fetch the documentation, and it returns null
 * for any other element.
 */
package com.jetbrains.rdclient.quickDoc

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

class FrontendDocumentationProvider : DocumentationProvider {
    override fun getQuickNavigateInfo(element: PsiElement?, originalElement: PsiElement?): String? {
        return null
    }

    override fun getUrlFor(element: PsiElement?, originalElement: PsiElement?): List<String>? {
        return mutableListOf()
    }

    override fun generateDoc(element: PsiElement?, originalElement: PsiElement?): String? {
        return when (element) {
            is QuickDocElementWithInfo -> {
                element.info.descriptionHtml
            }
            is QuickDocElementWithUrl -> {
                val info = element.quickDocHost.fetchDocInfo(element)
                // A null fetch result falls back to a fixed message, so a URL element always
                // yields text.
                info?.descriptionHtml ?: "No documentation found"
            }
            else -> null
        }
    }

    override fun getDocumentationElementForLookupItem(psiManager: PsiManager?, `object`: Any?, element: PsiElement?): PsiElement? {
        return null
    }

    override fun getDocumentationElementForLink(
        psiManager: PsiManager?,
        link: String,
        context: PsiElement?
    ): PsiElement? {
        // Only QuickDocFakeElement contexts can supply the session, file, name and host that the
        // new element copies. Any other context yields null.
        val contextElement = context as? QuickDocFakeElement ?: return null
        return QuickDocElementWithUrl(link, contextElement.sessionId, contextElement.parentFile, contextElement.name, contextElement.quickDocHost)
    }
}
