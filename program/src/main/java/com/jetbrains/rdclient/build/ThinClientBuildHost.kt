/*
 * Forwards build events to the IDE build view: a ThinClientBuildModel bound to this component's
 * lifetime is created, and each event on its buildEvent signal is converted with fromProtocolModel
 * and passed to BuildViewManager under its build id.
 */
package com.jetbrains.rdclient.build

import com.intellij.build.BuildViewManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.ThinClientBuildModel

class ThinClientBuildHost(project: Project) : LifetimedProjectComponent(project) {
  companion object {
    fun getInstance(project: Project) =
      project.getComponent(ThinClientBuildHost::class.java)
      ?: throw IllegalStateException("Component ${ThinClientBuildHost::class.java} not found in container $project")

    val logger = Logger.getInstance(ThinClientBuildHost::class.java)
  }

  /**
   * Declared above the init block, so it already exists when the subscription there is made.
   */
  private val buildModel: ThinClientBuildModel = ThinClientBuildModel.create(componentLifetime, IdeBackend.getInstance(project).protocol)

  init {
    buildModel.buildEvent.advise(componentLifetime) { event ->
      project
        .getService(BuildViewManager::class.java)
        .onEvent(
          event.buildId,
          event.fromProtocolModel(buildModel)
        )
    }
  }
}
