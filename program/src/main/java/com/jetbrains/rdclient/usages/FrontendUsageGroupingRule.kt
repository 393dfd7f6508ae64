/*
 * Places a frontend usage under a parent group when the backend returns non-empty group text for
 * this rule's id. Any other usage type, or a usage with no text, gets no parent from this rule.
 * All other rule properties are read directly from the backend rule model.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageTarget
import com.intellij.usages.rules.SingleParentUsageGroupingRule
import com.intellij.usages.rules.UsageGroupingRuleEx
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageGroupingRule
import com.jetbrains.rider.model.findUsagesHost

/**
 * Parent grouping rule for [FrontendUsageGroup]
 */
open class FrontendUsageGroupingRule(
  val project: Project,
  val groupingRuleModel: RdUsageGroupingRule,
  val iconHost: FrontendIconHost
) : SingleParentUsageGroupingRule(), DumbAware, UsageGroupingRuleEx {

  override fun getParentGroupFor(usage: Usage, targets: Array<UsageTarget>): UsageGroup? {
    // Usages of any other type are never grouped by this rule.
    if (usage !is FrontendUsageBase) return null

    if (isMatched(usage)) {
      return createRiderUsageGroup(usage)
    }

    return null
  }

  private fun isMatched(usage: FrontendUsageBase): Boolean {
    // The range from 0 to Int.MAX_VALUE requests the whole text. The same bounds are passed in
    // createRiderUsageGroup, so the match test and the created group use identical text.
    val groupText = usage.getGroupText(findUsagesHost, groupingRuleModel.id, 0, Int.MAX_VALUE)
    return groupText != null && groupText.isNotEmpty()
  }

  /**
   * Subclasses may override this. By default it looks up the backend solution's model on every
   * access.
   */
  protected open val findUsagesHost: FindUsagesModel
    get() = IdeBackend.getInstance(project).solution.findUsagesHost

  override fun getRank() = groupingRuleModel.rank

  override fun getId() = groupingRuleModel.id

  /**
   * Returns null when the model carries no icon.
   */
  override fun getIcon() = groupingRuleModel.icon?.toIdeaIcon(project)

  override fun getTitle() = groupingRuleModel.groupingRuleName

  override fun getGroupingActionId() = groupingRuleModel.groupingActionId

  override fun isGroupingActionInverted() = groupingRuleModel.groupingActionInverted

  override fun isGroupingToggleable() = groupingRuleModel.configurable

  /**
   * A new group object is created for each matched usage. The rule model decides whether the group
   * is navigable and whether its priority depends on usages.
   */
  private fun createRiderUsageGroup(usage: FrontendUsageBase) = FrontendUsageGroup(
    project,
    findUsagesHost,
    usage, groupingRuleModel.id,
    iconHost,
    0,
    Int.MAX_VALUE,
    groupingRuleModel.isNavigateable,
    groupingRuleModel.priorityDependsOnUsages
  )
}
