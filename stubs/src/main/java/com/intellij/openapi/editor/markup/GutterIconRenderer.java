// Stand-in for the IDE host API's gutter icon renderer: the host shows the icon and tooltip and
// runs the click action; only the members the project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract Icon getIcon();
  public String getTooltipText() { return null; }
  public AnAction getClickAction() { return null; }
  public ActionGroup getPopupMenuActions() { return null; }
  public boolean isNavigateAction() { return false; }
  public Alignment getAlignment() { return Alignment.CENTER; }
  @Override public abstract boolean equals(Object obj);
  @Override public abstract int hashCode();
}
