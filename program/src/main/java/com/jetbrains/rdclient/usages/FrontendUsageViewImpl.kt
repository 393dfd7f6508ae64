/*
 * Adapts the platform usage view to a find-usages session on the protocol model. The session is
 * either set explicitly through setSession or taken from the first FrontendUsageTarget among the
 * view's targets. Re-running is offered when either the protocol's canReRun flag or the base view
 * allows it. A re-run fires the protocol's reRun signal before any base re-run. The toolbar
 * actions are filtered through isRiderAction.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Factory
import com.intellij.usages.UsageSearcher
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsageViewImpl
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rider.model.RdFindUsagesSession

open class FrontendUsageViewImpl
    (project: Project,
     presentation: UsageViewPresentation,
     targets: Array<UsageTarget>,
     usageSearcherFactory: Factory<UsageSearcher>?) : UsageViewImpl(project, presentation, targets, usageSearcherFactory) {

    private var myExternallySetUsagesSession: RdFindUsagesSession? = null

    protected open val isPreviewUsageActionEnabled: Boolean
        get() = true

    // An explicitly set session wins; otherwise the first FrontendUsageTarget supplies it, and
    // with no such target the result is null.
    private val usagesSession: RdFindUsagesSession?
        get() {
            val session = myExternallySetUsagesSession
            if (session == null) {
                val frontendUsageTarget = targets.filterIsInstance<FrontendUsageTarget>().firstOrNull()
                return frontendUsageTarget?.session
            }
            return session
        }

    fun setSession(session: RdFindUsagesSession) {
        myExternallySetUsagesSession = session
    }

    override fun canPerformReRun(): Boolean {
        // A missing session or an unset canReRun value counts as false, so the base view alone
        // decides.
        val flagFromProtocol = usagesSession?.canReRun?.valueOrNull ?: false
        return flagFromProtocol || super.canPerformReRun()
    }

    override fun createActions(): Array<AnAction> {
        // Keeps the base actions in their original order, dropping only those rejected by
        // isRiderAction.
        return super.createActions().filter { isRiderAction(it) }.toTypedArray()
    }

    // Hides the "Recent Find Usages" action, recognized by its string form
    private fun isRiderAction(action: AnAction?): Boolean {
        val text = action?.toString()
        return !(text?.startsWith("Recent Find Usages") ?: false)
    }

    override fun doReRun(): UsageView {
        // The protocol re-run is requested even when the base view cannot re-run, and the same
        // view instance is returned in both cases.
        usagesSession?.reRun?.fire()
        if (super.canPerformReRun())
            super.doReRun()
        return this
    }
}
