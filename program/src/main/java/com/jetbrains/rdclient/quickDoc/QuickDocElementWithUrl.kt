/*
 * Stands for a quick-doc target known only by a link, whose documentation the host fetches on
 * demand.
 */
package com.jetbrains.rdclient.quickDoc

import com.intellij.psi.PsiFile
import com.jetbrains.rider.model.QuickDocNavigationArgs
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class QuickDocElementWithUrl(val url: String, sessionId: Int, parentFile: PsiFile, presentableName: String, quickDocHost: FrontendQuickDocHost)
    : QuickDocFakeElement(sessionId, parentFile, presentableName, quickDocHost) {
        fun getElementId(): String? {
            // For example, "cref:A%2EB" yields "A.B" after UTF-8 decoding. A url without the
            // "cref:" prefix yields null.
            return if (url.startsWith("cref:"))
                URLDecoder.decode(url.substring("cref:".length), StandardCharsets.UTF_8.name())
            else null
        }

        override fun navigate(requestFocus: Boolean) {
            // Navigation passes the raw url, not the decoded id.
            quickDocHost.navigate(this, QuickDocNavigationArgs(url))
        }
}
