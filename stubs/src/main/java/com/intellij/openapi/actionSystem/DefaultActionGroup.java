// Stand-in for the IDE host API's plain action group.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();

  public DefaultActionGroup() {}
  public DefaultActionGroup(Collection<? extends AnAction> actions) { children.addAll(actions); }
  public DefaultActionGroup(AnAction... actions) { children.addAll(List.of(actions)); }

  public void add(AnAction action) { children.add(action); }
  public void remove(AnAction action) { children.remove(action); }
  public int getChildrenCount() { return children.size(); }
  @Override public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
