// Stand-in for the IDE host API's structure tree element: only the members the project calls.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;

public interface TreeElement {
  ItemPresentation getPresentation();
  TreeElement[] getChildren();
}
