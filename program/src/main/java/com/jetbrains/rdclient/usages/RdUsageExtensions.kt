/*
 * Extension helpers over the protocol's find-usages models. They cover lookup of usage groups by
 * grouping-rule id, merged positions across mergeable usages, and shortcuts to a session's usage
 * and target lists. They also read and set grouping rules and turn protocol usages into platform
 * Usage objects.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdFindUsagesSession
import com.jetbrains.rider.model.RdMergeableUsage
import com.jetbrains.rider.model.RdUsage
import com.jetbrains.rider.model.RdUsageBase
import com.jetbrains.rider.model.RdUsageList
import com.jetbrains.rider.model.RdUsagePosition
import com.jetbrains.rider.model.RdUsageTarget

/**
 * Takes the groups listed before groupingRuleId and keeps the last one with non-blank text. For
 * example, filtered groups Project "A", Namespace "" and File "x" with "File" give Project "A".
 */
fun RdUsageBase.getParentGroup(rules: List<String>, groupingRuleId: String) =
        getParentGroups(rules, groupingRuleId).filter { it.text.isNotBlank() }.lastOrNull()

/**
 * If no filtered group has groupingRuleId, every filtered group is returned; the groups keep their
 * own order, not the order of rules.
 */
fun RdUsageBase.getParentGroups(rules: List<String>, groupingRuleId: String) = getFilteredGroups(rules).takeWhile { it.groupingRuleId != groupingRuleId }

fun RdUsageBase.getFilteredGroups(rules: List<String>) = groups.filter { rules.contains(it.groupingRuleId) }

fun RdUsageBase.getGroup(groupingRuleId: String) = groups.firstOrNull { it.groupingRuleId == groupingRuleId }

fun RdUsageBase.getGroupText(groupingRuleId: String) = getGroup(groupingRuleId)?.text

val RdUsageBase.file: String?
    get() = getGroupText("File")

val RdMergeableUsage.position: RdUsagePosition
    get() = this.position

/**
 * With an empty models list the Int.MAX_VALUE fallback leaves the usage's own offset. For example,
 * an own offset of 40 with models at 12 and 30 gives 12.
 */
fun RdMergeableUsage.getMergedOffset(models: List<RdMergeableUsage>): Int {
    val myOffset = position.startOffset
    val mergedOffset = models.map { it.position.startOffset }.minOrNull() ?: Int.MAX_VALUE
    return Math.min(myOffset, mergedOffset)
}

fun RdMergeableUsage.getMergedColumn(models: List<RdMergeableUsage>): Int {
    val myColumn = position.column
    val mergedColumn = models.map { it.position.column }.minOrNull() ?: Int.MAX_VALUE
    return Math.min(myColumn, mergedColumn)
}

val RdUsageTarget.isValid
    get() = isValid.hasTrueValue

val RdFindUsagesSession.usages: IMutableViewableList<List<RdUsageBase>>
    get() = usages.items

val RdFindUsagesSession.usageTargets
    get() = targets.items

/**
 * Yields an empty list while groupingRules holds no value.
 */
val FindUsagesModel.rules
    get() = groupingRules.valueOrNull?.items ?: listOf()

/**
 * With an event, a rule bound to a ToggleAction follows the action's selected state XOR
 * groupingActionInverted, so selected and inverted means disabled. Rules without an action id or
 * ToggleAction fall back to their stored enabled flag.
 */
fun FindUsagesModel.getEnabledRules(e: AnActionEvent? = null) = rules.filter {
    if (e == null)
        it.enabled.hasTrueValue
    else {
        val action = it.groupingActionId?.let { actionId -> ActionManager.getInstance().getAction(actionId) } as? ToggleAction
        if (action != null) {
            action.isSelected(e) xor it.groupingActionInverted
        } else
            it.enabled.hasTrueValue
    }
}

fun FindUsagesModel.setRuleEnabled(groupingRuleId: String, value: Boolean) {
    // Only the first rule with that id changes; an unknown id does nothing.
    rules.firstOrNull { it.id == groupingRuleId }?.enabled?.set(value)
}

fun createUsage(model: RdUsageBase, usages: RdUsageList, project: Project, iconHost: FrontendIconHost): Usage {
    // RdMergeableUsage is tested before RdUsage, and any other model type raises
    // IllegalArgumentException.
    return when (model) {
        is RdMergeableUsage -> FrontendMergeableUsage(project, model, usages, iconHost)
        is RdUsage -> FrontendUsage(project, model, usages, iconHost)
        else -> throw IllegalArgumentException("model")
    }
}
