package com.jetbrains.rdclient.quickDoc

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.QuickDocElementInfo
import com.jetbrains.rider.model.QuickDocNavigationArgs
import com.jetbrains.rider.model.QuickDocSessionModel

/**
 * One quick-documentation session of the backend: the documentation of its links and navigation
 * from its elements.
 */
class FrontendQuickDocHost(val project: Project, val session: QuickDocSessionModel) {
    /**
     * Asks the backend synchronously; null when it has no documentation for the link.
     */
    fun fetchDocInfo(element: QuickDocElementWithUrl): QuickDocElementInfo? =
        IdeBackend.getInstance(project).callSynchronously(session.getUrlInfo, element.url, project.lifetime)

    fun navigate(element: QuickDocFakeElement, args: QuickDocNavigationArgs) {
        session.navigate.fire(args)
    }
}
