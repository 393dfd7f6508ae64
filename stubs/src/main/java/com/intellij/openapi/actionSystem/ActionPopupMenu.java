// Stand-in for the IDE host API's popup menu of actions.
package com.intellij.openapi.actionSystem;

public interface ActionPopupMenu {
  String getPlace();
}
