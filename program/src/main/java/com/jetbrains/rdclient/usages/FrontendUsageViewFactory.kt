/*
 * Builds the usage view for searches that involve protocol targets or usages. createUsageView
 * returns null unless some target is a frontend usage target or some usage unwraps to a protocol
 * navigation item. It then picks the project, creates the view and hands off to setUpUsageView.
 * When protocol usages exist, only the non-protocol usages are added directly, and the protocol
 * ones are supplied through a usages session attached to the view.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Factory
import com.intellij.usages.Usage
import com.intellij.usages.UsageSearcher
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsageViewEx
import com.intellij.usages.impl.UsageViewFactory
import com.intellij.usages.rules.PsiElementUsage
import com.jetbrains.rdclient.gotoType.MixingSearchEverywhereContributor
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem

open class FrontendUsageViewFactory : UsageViewFactory {
    override fun createUsageView(
        targets: Array<UsageTarget>,
        usages: Array<Usage>,
        presentation: UsageViewPresentation,
        usageSearcherFactory: Factory<out UsageSearcher>?
    ): UsageViewEx? {
        val protocolTargets = targets.filterIsInstance<FrontendUsageTarget>()
        val protocolUsages = usages.filter { unwrapProtocolItem(it) != null }
        if (protocolTargets.isEmpty() && protocolUsages.isEmpty()) {
            return null
        }

        // The project comes from the first protocol target, or else from the first protocol
        // usage's element; the check above guarantees that one of the two lists is non-empty.
        val project = protocolTargets.firstOrNull()?.project ?: (protocolUsages.first() as PsiElementUsage).element.project
        val usageView = FrontendUsageViewImpl(project, presentation, targets, usageSearcherFactory as Factory<UsageSearcher>?)
        setUpUsageView(protocolUsages, usageView, usages, project)
        return usageView
    }

    protected fun setUpUsageView(protocolUsages: List<Usage>, usageView: FrontendUsageViewImpl, usages: Array<Usage>, project: Project) {
        if (protocolUsages.isNotEmpty()) {
            // Only the usages that do not unwrap are added here; the protocol ones arrive through
            // the session.
            usageView.appendUsagesInBulk(usages.filter { unwrapProtocolItem(it) == null })

            val riderUsages = protocolUsages.mapNotNull(::unwrapProtocolItem)
            // The session is created from the first item's search popup through a synchronous call
            // that waits for the result.
            val usagesSessionId = riderUsages[0].searchPopup.createUsagesSession.sync(Unit)

            val host = project.getComponent(FrontendUsageManagerHost::class.java)
            // The host connects the session id to this view, so the session's results fill it.
            host.attachGotoResultsSessionToView(usagesSessionId, usageView)
        } else {
            // With no protocol usages, every usage is added as is.
            usageView.appendUsagesInBulk(usages.toList())
        }
    }

    /**
     * Accepts a navigation item held directly by a PSI element usage, or one wrapped as the
     * original item of a mixing search item; everything else gives null.
     */
    protected fun unwrapProtocolItem(usage: Usage): ProtocolNavigationItem? {
        if (usage !is PsiElementUsage) return null

        val element = usage.element

        if (element is ProtocolNavigationItem) return element
        if (element is MixingSearchEverywhereContributor.MixingSearchItem) {
            return element.originalItem as? ProtocolNavigationItem
        }

        return null
    }
}
