/*
 * Holds backend element info whose name and HTML description are already known, so no fetch is
 * needed, and navigates with no URL.
 */
package com.jetbrains.rdclient.quickDoc

import com.intellij.psi.PsiFile
import com.jetbrains.rider.model.QuickDocElementInfo
import com.jetbrains.rider.model.QuickDocNavigationArgs

class QuickDocElementWithInfo(val info: QuickDocElementInfo, sessionId: Int, parentFile: PsiFile, quickDocHost: FrontendQuickDocHost)
    : QuickDocFakeElement(sessionId, parentFile, info.presentableName, quickDocHost) {
    override fun navigate(requestFocus: Boolean) {
        quickDocHost.navigate(this, QuickDocNavigationArgs(null))
    }
}
