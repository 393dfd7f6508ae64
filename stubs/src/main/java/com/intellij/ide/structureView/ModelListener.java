// Stand-in for the IDE host API's structure model listener.
package com.intellij.ide.structureView;

public interface ModelListener {
  void onModelChanged();
}
