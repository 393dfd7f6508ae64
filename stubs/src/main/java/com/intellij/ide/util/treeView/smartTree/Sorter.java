// Stand-in for the IDE host API's structure sorters: the alphabetical one.
package com.intellij.ide.util.treeView.smartTree;

public interface Sorter {
  Sorter ALPHA_SORTER = new Sorter() {};
}
