// Stand-in for the IDE host API's settings dialog: records which settings page was asked for.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

class ShowSettingsUtil {
  val shownConfigurableIds = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun showSettingsDialog(project: Project?, nameToSelect: String) { shownConfigurableIds.add(nameToSelect) }

  companion object {
    private val instance = ShowSettingsUtil()
    @JvmStatic fun getInstance() = instance
  }
}
