// Stand-in for the IDE host's usage view and its manager: a view holds the usages appended to it
// (merging mergeable usages on one line), groups them by the rules of the usageGroupingRuleProvider
// extensions, offers their grouping actions and re-runs its search. The manager asks the
// usageViewFactory extensions first.
package com.intellij.usages.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Factory
import com.intellij.usages.Usage
import com.intellij.usages.UsageSearcher
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.rules.MergeableUsage
import com.intellij.usages.rules.UsageGroupingRuleProvider

interface UsageViewEx : UsageView

interface UsageViewFactory {
  fun createUsageView(targets: Array<UsageTarget>, usages: Array<Usage>, presentation: UsageViewPresentation,
                      usageSearcherFactory: Factory<out UsageSearcher>?): UsageViewEx?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<UsageViewFactory>("com.intellij.usageViewFactory")
  }
}

open class UsageViewImpl(val project: Project, val presentation: UsageViewPresentation, val targets: Array<UsageTarget>,
                         private val usageSearcherFactory: Factory<UsageSearcher>?) : UsageViewEx {
  private val usages = LinkedHashSet<Usage>()

  override fun getUsages(): Set<Usage> = synchronized(usages) { usages.toSet() }

  fun appendUsagesInBulk(newUsages: Collection<Usage>) = synchronized(usages) {
    for (usage in newUsages) {
      if (usage is MergeableUsage && usages.any { it is MergeableUsage && it.merge(usage) }) continue
      usages.add(usage)
    }
  }

  open fun canPerformReRun(): Boolean = usageSearcherFactory != null

  /** Searches again: the usages found replace the old ones. */
  open fun doReRun(): UsageView {
    val searcher = usageSearcherFactory?.create() ?: return this
    synchronized(usages) { usages.clear() }
    searcher.generate { appendUsagesInBulk(listOf(it)); true }
    return this
  }

  /** The grouping actions of the providers. */
  open fun createActions(): Array<AnAction> =
    UsageGroupingRuleProvider.EP_NAME.extensionList.flatMap { it.createGroupingActions(this).toList() }.toTypedArray()

  /** Selects the view's tree (it has no tree here). */
  fun select() {}

  /** The texts of the groups [usage] is in under the active rules, outermost first. */
  fun getGroupTexts(usage: Usage): List<String> =
    UsageGroupingRuleProvider.EP_NAME.extensionList.flatMap { it.getActiveRules(project).toList() }.sortedBy { it.rank }
      .flatMap { it.getParentGroupsFor(usage, targets) }.map { it.getText(this) }
}

class UsageViewManager(private val project: Project) {
  /** Shows a view of [usages]: the first factory's that makes one, else the host's own. */
  fun showUsages(targets: Array<UsageTarget>, usages: Array<Usage>, presentation: UsageViewPresentation,
                 factory: Factory<UsageSearcher>? = null): UsageView {
    return UsageViewFactory.EP_NAME.extensionList.firstNotNullOfOrNull { it.createUsageView(targets, usages, presentation, factory) }
               ?: UsageViewImpl(project, presentation, targets, factory).apply { appendUsagesInBulk(usages.toList()) }
  }

  companion object {
    private val managers = java.util.WeakHashMap<Project, UsageViewManager>()
    @JvmStatic fun getInstance(project: Project): UsageViewManager = synchronized(managers) { managers.getOrPut(project) { UsageViewManager(project) } }
  }
}
