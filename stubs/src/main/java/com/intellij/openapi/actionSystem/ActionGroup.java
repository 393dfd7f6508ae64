// Stand-in for the IDE host API's action groups: only the members the project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public ActionGroup() {}
  public ActionGroup(String text, boolean popup) { super(text); }

  public void setPopup(boolean popup) {}

  public abstract AnAction[] getChildren(AnActionEvent e);
  @Override public void actionPerformed(AnActionEvent e) {}
}
