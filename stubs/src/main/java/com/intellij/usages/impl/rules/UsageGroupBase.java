// Stand-in for the IDE host API's usage group base: ordered by its rank among the groups.
package com.intellij.usages.impl.rules;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.usages.UsageGroup;
import javax.swing.Icon;

public abstract class UsageGroupBase implements UsageGroup {
  private final int order;

  protected UsageGroupBase(int order) { this.order = order; }

  @Override public Icon getIcon(boolean isOpen) { return null; }
  @Override public FileStatus getFileStatus() { return null; }
  @Override public boolean isValid() { return true; }
  @Override public void update() {}
  @Override public int compareTo(UsageGroup other) { return other instanceof UsageGroupBase ? order - ((UsageGroupBase) other).order : -1; }
}
