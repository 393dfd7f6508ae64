// Stand-in for the IDE host API's usage group: a node of the usage view's tree.
package com.intellij.usages;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.pom.Navigatable;
import javax.swing.Icon;

public interface UsageGroup extends Comparable<UsageGroup>, Navigatable {
  Icon getIcon(boolean isOpen);
  String getText(UsageView view);
  FileStatus getFileStatus();
  boolean isValid();
  void update();
}
