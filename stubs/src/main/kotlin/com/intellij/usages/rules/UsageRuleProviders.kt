// Stand-in for the IDE host API's usage rule providers: the grouping rules and their actions, and
// the topic that tells usage views their rules changed.
package com.intellij.usages.rules

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.usages.UsageView
import com.intellij.util.messages.Topic

interface UsageGroupingRuleProvider {
  fun getActiveRules(project: Project): Array<UsageGroupingRuleEx>
  fun createGroupingActions(view: UsageView): Array<AnAction>

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<UsageGroupingRuleProvider>("com.intellij.usageGroupingRuleProvider")
  }
}

interface UsageFilteringRuleProvider {
  companion object {
    @JvmField val RULES_CHANGED = Topic.create("usage view rules changed", Runnable::class.java)
  }
}
