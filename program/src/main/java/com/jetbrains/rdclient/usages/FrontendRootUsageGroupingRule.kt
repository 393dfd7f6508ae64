/*
 * Puts every usage into a root group, and since all root groups are equal the usages share one
 * node; this grouping cannot be switched off.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.DumbAware
import com.intellij.usages.Usage
import com.intellij.usages.rules.UsageGroupingRuleEx

class FrontendRootUsageGroupingRule : UsageGroupingRuleEx, DumbAware {
    override fun isGroupingToggleable() = false
    override fun groupUsage(usage: Usage) = FrontendRootUsageGroup()
}
