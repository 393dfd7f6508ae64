// Stand-in for the IDE host API's usage target: what the usage view shows searched for.
package com.intellij.usages;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface UsageTarget extends NavigationItem {
  void findUsages();
  default void findUsagesInEditor(FileEditor editor) {}
  default void highlightUsages(PsiFile file, Editor editor, boolean clearHighlights) {}
  boolean isValid();
  boolean isReadOnly();
  VirtualFile[] getFiles();
  default void update() {}
}
