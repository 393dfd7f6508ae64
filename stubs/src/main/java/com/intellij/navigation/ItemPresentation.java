// Stand-in for the IDE host API's item presentation: only the members the project calls.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();
  default String getLocationString() { return null; }
  Icon getIcon(boolean unused);
}
