// Stand-in for the IDE host API's common data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class CommonDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<com.intellij.openapi.editor.Caret> CARET = DataKey.create("caret");
  public static final DataKey<com.intellij.psi.PsiFile> PSI_FILE = DataKey.create("psi.File");
  public static final DataKey<com.intellij.psi.PsiElement> PSI_ELEMENT = DataKey.create("psi.Element");
  public static final DataKey<com.intellij.pom.Navigatable> NAVIGATABLE = DataKey.create("Navigatable");
}
