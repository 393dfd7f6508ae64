/*
 * Toggles one grouping rule's reactive enabled flag from the usage view toolbar. After the flag
 * changes, it tells the project that the rules have changed and reselects the view so the new
 * grouping takes effect.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.usages.UsageView
import com.intellij.usages.impl.UsageViewImpl
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageGroupingRule
import javax.swing.Icon

/**
 * Toggles a [RdUsageGroupingRule] on and off.
 * It can be shown with a custom icon.
 */
class FrontendUsageGroupingAction(
  val view: UsageView?,
  val findUsagesManager: FindUsagesModel,
  val groupingRuleModel: RdUsageGroupingRule,
  val icon: Icon?
) : ToggleAction(
  addSpaces(groupingRuleModel.groupingRuleName), // insert spaces in camel case words
  null, icon
) {

  override fun isSelected(e: AnActionEvent) = enabled().hasTrueValue

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    enabled().set(state)
    // The flag is set before publishing, so listeners on RULES_CHANGED read the new state.
    e.project?.messageBus?.syncPublisher(UsageFilteringRuleProvider.RULES_CHANGED)?.run()
    (view as? UsageViewImpl)?.select()
  }

  private fun enabled() = groupingRuleModel.enabled

  companion object {
    /**
     * Puts a space before each uppercase character, then trims. For example, "ByFileStructure"
     * becomes " By File Structure", which trims to "By File Structure".
     */
    private fun addSpaces(s: String) =
      s.map { if (it.isUpperCase()) " $it" else "$it" }.joinToString(separator = "").trim()
  }
}
