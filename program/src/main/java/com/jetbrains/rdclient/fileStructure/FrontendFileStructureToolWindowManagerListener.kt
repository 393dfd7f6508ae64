/*
 * Forwards tool window state changes to FrontendFileStructureHost. Registering the Structure tool
 * window triggers one forward right away, so its visibility reaches the backend model without
 * waiting for the next state change.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

class FrontendFileStructureToolWindowManagerListener(val project: Project) : ToolWindowManagerListener {
  override fun stateChanged(toolWindowManager: ToolWindowManager) {
    FrontendFileStructureHost.getInstance(project).stateChanged(toolWindowManager)
  }

  override fun toolWindowRegistered(id: String) {
    if (id == ToolWindowId.STRUCTURE_VIEW) {
      stateChanged(ToolWindowManager.getInstance(project))
    }
  }
}
