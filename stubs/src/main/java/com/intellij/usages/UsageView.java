// Stand-in for the IDE host API's usage view.
package com.intellij.usages;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.usageView.UsageInfo;
import java.util.List;
import java.util.Set;

public interface UsageView {
  DataKey<List<UsageInfo>> USAGE_INFO_LIST_KEY = DataKey.create("UsageView.UsageInfoList");

  Set<Usage> getUsages();
}
