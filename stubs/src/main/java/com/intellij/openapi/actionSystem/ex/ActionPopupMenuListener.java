// Stand-in for the IDE host API's listener of action popup menus.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionPopupMenu;

public interface ActionPopupMenuListener {
  default void actionPopupMenuCreated(ActionPopupMenu menu) {}
  default void actionPopupMenuReleased(ActionPopupMenu menu) {}
}
