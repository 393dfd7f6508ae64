/*
 * Builds grouping rules and toggle actions from the rule list in the backend find usages model.
 * getActiveRules can put a root rule first, then wraps each enabled model rule as either a
 * separable or a plain rule. createGroupingActions keeps only configurable rules and passes them
 * through an overridable filter. For each action id, it either reuses a registered action or makes
 * one toggle action per rule. Subclasses change behavior through the open members.
 */
package com.jetbrains.rdclient.usages

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.usages.UsageView
import com.intellij.usages.impl.UsageViewImpl
import com.intellij.usages.rules.UsageGroupingRuleEx
import com.intellij.usages.rules.UsageGroupingRuleProvider
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageGroupingRule
import com.jetbrains.rider.model.findUsagesHost

/**
 * Creates usage grouping rules and grouping actions from the [RdUsageGroupingRule]s of the [FindUsagesModel]
 */
open class FrontendUsageGroupingRuleProvider : UsageGroupingRuleProvider {

  override fun getActiveRules(project: Project): Array<UsageGroupingRuleEx> {
    val list = mutableListOf<UsageGroupingRuleEx>()
    // When enabled, the root rule always comes first in the returned array. By default it is left
    // out.
    if (addRootGroup) {
      list += FrontendRootUsageGroupingRule()
    }
    list += getRiderRules(project)
    return list.toTypedArray()
  }

  protected open val addRootGroup: Boolean
    get() = false

  /**
   * @return grouping rules for the enabled rider rules
   */
  private fun getRiderRules(project: Project): List<UsageGroupingRuleEx> {
    // An event with an empty data context is built only so the model can be asked for its enabled
    // rules.
    val e = AnActionEvent.createFromDataContext("", null, DataContext.EMPTY_CONTEXT)
    val findUsagesHost = getFindUsagesHost(project)
    return findUsagesHost.getEnabledRules(e).map {
      val iconHost = FrontendIconHost.getInstance(project)
      // The model's isSeparable flag decides which rule class wraps it.
      if (it.isSeparable) createSeparableRule(project, it, iconHost)
      else createPlainRule(project, it, iconHost)
    }
  }

  protected open fun createSeparableRule(project: Project, rule: RdUsageGroupingRule, iconHost: FrontendIconHost): UsageGroupingRuleEx =
    FrontendSeparableUsageGroupingRule(project, rule, iconHost)

  protected open fun createPlainRule(project: Project, rule: RdUsageGroupingRule, iconHost: FrontendIconHost): UsageGroupingRuleEx =
    FrontendUsageGroupingRule(project, rule, iconHost)

  /**
   * Creates actions for the configurable rules received from the [FindUsagesModel]
   *
   * @return actions that could disable or enable rider rules
   */
  override fun createGroupingActions(view: UsageView): Array<AnAction> {
    // Throws IllegalArgumentException unless the view is a UsageViewImpl.
    val project = projectFromUsageView(view)
    // instantiated for its side effects, the result is not needed
    FrontendUsageGroupingsEnablenessListener.getInstance(project)
    val findUsagesHost = getFindUsagesHost(project)
    // Rules that are not configurable get no toolbar action.
    val rules = findUsagesHost.rules.filter { it.configurable }
    val displayRules = filterRules(view, rules)
    // Rules that share an action id are merged. For example, if two rules share the id "X" and "X"
    // is registered, one registered action is returned. If "X" is not registered, two toggle
    // actions are returned. Each rule with a null id gets its own action.
    return displayRules.groupBy { it.groupingActionId }.flatMap { (actionId, rules) ->
      if (actionId != null) {
        val actionManager = ActionManager.getInstance()
        actionManager.getAction(actionId)?.let { listOf(it) } ?: rules.map { rule -> createRiderAction(view, rule, findUsagesHost) }
      }
      else rules.map { rule -> createRiderAction(view, rule, findUsagesHost) }
    }.toTypedArray()
  }

  /**
   * Filter here rules to show only need it
   */
  protected open fun filterRules(view: UsageView, rules: List<RdUsageGroupingRule>) = rules

  protected open fun createRiderAction(
    impl: UsageView,
    model: RdUsageGroupingRule,
    findUsagesHost: FindUsagesModel
  ): FrontendUsageGroupingAction {
    // The generic filter icon is used when the model has no icon.
    val icon = model.icon?.toIdeaIcon(projectFromUsageView(impl)) ?: AllIcons.General.Filter
    return FrontendUsageGroupingAction(impl, findUsagesHost, model, icon)
  }

  protected open fun projectFromUsageView(impl: UsageView): Project {
    return when (impl) {
      is UsageViewImpl -> impl.project
      else -> throw IllegalArgumentException("Can't get project from given implementation: ${impl.javaClass.simpleName}")
    }
  }

  /**
   * Subclasses may override this to supply another model instance.
   */
  protected open fun getFindUsagesHost(project: Project): FindUsagesModel =
    IdeBackend.getInstance(project).solution.findUsagesHost
}
