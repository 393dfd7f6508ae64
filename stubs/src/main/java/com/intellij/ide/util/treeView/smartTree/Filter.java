// Stand-in for the IDE host API's structure filters: only the members the project calls.
package com.intellij.ide.util.treeView.smartTree;

public interface Filter {
  boolean isVisible(TreeElement element);
}
