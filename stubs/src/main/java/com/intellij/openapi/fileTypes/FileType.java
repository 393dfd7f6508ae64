// Stand-in for the IDE host API's file types: only the members the project calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();
  String getDescription();
  String getDefaultExtension();
  Icon getIcon();
  default boolean isBinary() { return false; }
}
