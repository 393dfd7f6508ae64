// Stand-in for the IDE host API's mergeable usage: the view merges usages on one line.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;

public interface MergeableUsage extends Usage {
  boolean merge(MergeableUsage mergeableUsage);
  void reset();
}
