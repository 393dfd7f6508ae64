/*
 * Base for quick-doc elements that have no real source behind them, keeping the session, host and
 * containing file that subclasses and navigation rely on.
 */
package com.jetbrains.rdclient.quickDoc

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.FakePsiElement

open class QuickDocFakeElement(val sessionId: Int, val parentFile: PsiFile, private val presentableName: String?, val quickDocHost: FrontendQuickDocHost)
    : FakePsiElement() {
    override fun getParent(): PsiElement? {
        return parentFile
    }

    override fun getName(): String {
        // A null name falls back to "element".
        return presentableName ?: "element"
    }

    override fun canNavigate(): Boolean {
        return true
    }
}
