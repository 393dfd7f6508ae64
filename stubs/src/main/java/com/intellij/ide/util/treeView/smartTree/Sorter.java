// Stand-in for the IDE host API's structure sorters: the alphabetical one by presentable text.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Comparator;

public interface Sorter {
  Comparator<TreeElement> getComparator();

  Sorter ALPHA_SORTER = () -> Comparator.comparing((TreeElement e) -> String.valueOf(e.getPresentation().getPresentableText()));
}
