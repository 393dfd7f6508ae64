// Stand-in for the IDE host API's hook run when the action manager has loaded its actions.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;

public interface ActionConfigurationCustomizer {
  void customize(ActionManager actionManager);
}
