// Stand-in for the IDE host API's structure caret listener.
package com.intellij.ide.structureView;

public interface FileEditorPositionListener {
  void onCurrentElementChanged();
}
