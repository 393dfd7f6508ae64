/*
 * Turns a grouping rule described by the backend model into an IDE usage grouping rule, with each
 * getter reading the matching field of groupingRuleModel. For a FrontendUsageBase usage,
 * getParentGroupsFor gets the rule's group text relative to the enclosing group, split on
 * backslashes, and makes one FrontendUsageGroup per non-empty part. Other usages get no groups.
 * Both the enabled-rule list and each new group use the find-usages model looked up through
 * IdeBackend, and subclasses may override that lookup.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageTarget
import com.intellij.usages.rules.UsageGroupingRuleEx
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageBase
import com.jetbrains.rider.model.RdUsageGroupingRule
import com.jetbrains.rider.model.findUsagesHost

open class FrontendSeparableUsageGroupingRule(
        val project: Project,
        val groupingRuleModel: RdUsageGroupingRule,
        val iconHost: FrontendIconHost
) : UsageGroupingRuleEx, DumbAware {

    override fun getParentGroupsFor(usage: Usage, targets: Array<out UsageTarget>): List<UsageGroup> {
        val result = ArrayList<UsageGroup>()
        if (usage is FrontendUsageBase) {
            val groupTexts = getRelativeGroupTexts(usage.model)
            // Empty parts are skipped but still advance the index, so each group's index and
            // index+1 keep matching its position in the split list.
            groupTexts.forEachIndexed { index, text ->
                if (text.isNotEmpty()) result.add(FrontendUsageGroup(project, getFindUsagesHost(), usage,
                        groupingRuleModel.id, iconHost, index, index+1, groupingRuleModel.isNavigateable,
                        groupingRuleModel.priorityDependsOnUsages))
            }
        }
        return result
    }

    override fun getRank() = groupingRuleModel.rank

    override fun getId(): String = groupingRuleModel.id

    /**
     * Null when the model has no icon.
     */
    override fun getIcon() = groupingRuleModel.icon?.toIdeaIcon(project)

    override fun getTitle() = groupingRuleModel.groupingRuleName

    override fun getGroupingActionId() = groupingRuleModel.groupingActionId

    override fun isGroupingActionInverted() = groupingRuleModel.groupingActionInverted

    override fun isGroupingToggleable() = groupingRuleModel.configurable

    protected open fun getFindUsagesHost(): FindUsagesModel = IdeBackend.getInstance(project).solution.findUsagesHost

    // Splits this rule's group text, made relative to the enclosing group's text, into its '\'-separated parts
    protected open fun getRelativeGroupTexts(usage: RdUsageBase): List<String> {
        val enabledRules = getFindUsagesHost().getEnabledRules().map { it.id }
        // With no enclosing group among the enabled rules, the parent text is empty.
        val parentText = usage.getParentGroup(enabledRules, groupingRuleModel.id)?.text ?: ""
        val ownText = usage.getGroup(groupingRuleModel.id)?.text
        // A usage with no group for this rule yields an empty list, so it gets no groups.
        return ownText?.let{
            when {
                // Example: parent "Proj" and own text "Proj\Folder\File" leave "Folder\File",
                // which splits into "Folder" and "File"; text without the parent prefix is split
                // whole.
                it.startsWith("$parentText\\") -> it.substring(parentText.length + 1).trim()
                // Also accepts a space before the separator, so "Proj \Folder" becomes "Folder".
                it.startsWith("$parentText \\") -> it.substring(parentText.length + 2).trim()
                else -> it
            }
        }?.split("\\") ?: emptyList()
    }
}
