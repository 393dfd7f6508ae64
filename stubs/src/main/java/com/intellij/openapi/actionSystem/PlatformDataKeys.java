// Stand-in for the IDE host API's platform data keys (the common ones, under this name too).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<Project> PROJECT = CommonDataKeys.PROJECT;
  public static final DataKey<Editor> EDITOR = CommonDataKeys.EDITOR;
}
