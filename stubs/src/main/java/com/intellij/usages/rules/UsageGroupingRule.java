// Stand-in for the IDE host API's usage grouping rules: the groups a rule puts a usage in,
// outermost first.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageTarget;
import java.util.Collections;
import java.util.List;

public interface UsageGroupingRule {
  default List<UsageGroup> getParentGroupsFor(Usage usage, UsageTarget[] targets) {
    UsageGroup group = groupUsage(usage);
    return group == null ? Collections.emptyList() : Collections.singletonList(group);
  }

  default UsageGroup groupUsage(Usage usage) { return null; }

  /** Rules apply in rank order, lowest first. */
  default int getRank() { return Integer.MAX_VALUE; }
}
