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
  public DefaultActionGroup(String name, boolean popup) { super(name, popup); }

  public void addAll(Collection<? extends AnAction> actions) { children.addAll(actions); }

  public void add(AnAction action) { children.add(action); }
  public void remove(AnAction action) { children.remove(action); }
  public void remove(AnAction action, ActionManager actionManager) { remove(action); }
  public void add(AnAction action, Constraints constraints) { add(action, constraints, ActionManager.getInstance()); }

  /** Places the action as the constraint says; an unknown relative action puts it last. */
  public void add(AnAction action, Constraints constraints, ActionManager actionManager) {
    int index = children.size();
    if (constraints.myAnchor == Anchor.FIRST) index = 0;
    else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
      for (int i = 0; i < children.size(); i++) {
        if (constraints.myRelativeToActionId != null && constraints.myRelativeToActionId.equals(actionManager.getId(children.get(i)))) {
          index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
          break;
        }
      }
    }
    // Inserts even when the action is already a child, so adding it again leaves two entries;
    // IntelliJ's DefaultActionGroup removes the earlier entry first, except for separators.
    children.add(index, action);
  }
  @Override public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
