// Stand-in for the IDE host API's toggleable usage grouping rule.
package com.intellij.usages.rules;

import javax.swing.Icon;

public interface UsageGroupingRuleEx extends UsageGroupingRule {
  default Icon getIcon() { return null; }
  default String getTitle() { return null; }
  default String getId() { return null; }
  default String getGroupingActionId() { return null; }
  default boolean isGroupingActionInverted() { return false; }
  default boolean isGroupingToggleable() { return true; }
}
