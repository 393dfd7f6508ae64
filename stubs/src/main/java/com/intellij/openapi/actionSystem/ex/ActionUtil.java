// Stand-in for the IDE host API's action helpers: only the members the project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

public final class ActionUtil {
  private ActionUtil() {}

  /** Updates the action and runs it when the update leaves it enabled. */
  public static void performActionDumbAwareWithCallbacks(AnAction action, AnActionEvent e, DataContext dataContext) {
    action.beforeActionPerformedUpdate(e);
    if (e.getPresentation().isEnabled()) action.actionPerformed(e);
  }
}
