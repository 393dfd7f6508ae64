// Stand-in for the IDE host API's structure view model: only the members the project calls.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.Grouper;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.Disposable;

public interface StructureViewModel extends Disposable {
  StructureViewTreeElement getRoot();
  Object getCurrentEditorElement();
  void addEditorPositionListener(FileEditorPositionListener listener);
  void removeEditorPositionListener(FileEditorPositionListener listener);
  void addModelListener(ModelListener modelListener);
  void removeModelListener(ModelListener modelListener);
  boolean shouldEnterElement(Object element);
  Grouper[] getGroupers();
  Sorter[] getSorters();
  Filter[] getFilters();

  /**
   * In this stub ElementInfoProvider extends nothing, unlike the IDE, where it extends
   * StructureViewModel and so also carries the model's members.
   */
  interface ElementInfoProvider {
    boolean isAlwaysShowsPlus(StructureViewTreeElement element);
    boolean isAlwaysLeaf(StructureViewTreeElement element);
  }

  interface ExpandInfoProvider {
    boolean isAutoExpand(StructureViewTreeElement element);
    boolean isSmartExpand();
  }
}
