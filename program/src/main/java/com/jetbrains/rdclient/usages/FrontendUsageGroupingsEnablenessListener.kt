/*
 * Keeps the backend's usage grouping rule flags in step with the frontend toggle actions. When
 * constructed, it subscribes to rule-change notifications and recomputes once at once. Each
 * recompute reads the grouping rules from the find-usages host model. For every configurable rule
 * that has a toggle action, it writes the action's selected state into the rule's enabled
 * property, flipped when the rule is marked inverted.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.findUsagesHost

@Service
class FrontendUsageGroupingsEnablenessListener(
    val project: Project,
) {

    companion object {

        fun getInstance(project: Project): FrontendUsageGroupingsEnablenessListener = project.getService(FrontendUsageGroupingsEnablenessListener::class.java)
    }

    init {
        // The connection is bound to the project as its disposable, so the subscription ends when
        // the project is disposed.
        val busConnection = project.messageBus.connect(project)
        busConnection.subscribe(UsageFilteringRuleProvider.RULES_CHANGED, Runnable {
            recomputeRuleEnableness()
        })
        // The first sync runs here, so the rules match the current toggle states before any change
        // event arrives.
        recomputeRuleEnableness()
    }

    private fun recomputeRuleEnableness() {
        val groupingRules = IdeBackend.getInstance(project).solution.findUsagesHost.groupingRules
        // If the rule list has no value yet, nothing is updated.
        groupingRules.valueOrNull?.items?.forEach { usageGroupingRuleModel ->
            if (!usageGroupingRuleModel.configurable) return@forEach

            val actionId = usageGroupingRuleModel.groupingActionId
                ?: return@forEach

            val action = ActionManager.getInstance().getAction(actionId) as? ToggleAction
                ?: return@forEach

            // The event carries an empty data context, so the selected state is read without any
            // component context.
            val actionSelected = action.isSelected(
                AnActionEvent.createFromAnAction(action, null, "", DataContext.EMPTY_CONTEXT)
            )

            // Example: a selected action on an inverted rule gives true xor true, so the rule is
            // disabled.
            usageGroupingRuleModel.enabled.set(actionSelected.xor(usageGroupingRuleModel.groupingActionInverted))
        }
    }

}
