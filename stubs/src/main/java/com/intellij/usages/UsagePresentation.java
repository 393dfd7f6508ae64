// Stand-in for the IDE host API's usage presentation.
package com.intellij.usages;

import javax.swing.Icon;

public interface UsagePresentation {
  TextChunk[] getText();
  String getPlainText();
  Icon getIcon();
  default String getTooltipText() { return null; }
}
