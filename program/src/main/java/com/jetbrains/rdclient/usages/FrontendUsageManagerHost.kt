package com.jetbrains.rdclient.usages

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.findUsagesHost

/**
 * Drives the backend's find-usages sessions into usage views: the usages of a session reach its
 * view as the backend finds them.
 */
class FrontendUsageManagerHost(project: Project) : LifetimedProjectComponent(project) {
  companion object {
    private val logger = Logger.getInstance(FrontendUsageManagerHost::class.java)
  }

  /**
   * Attaches the session that createUsagesSession named to [view]; an unknown id leaves the view
   * as it is.
   */
  fun attachGotoResultsSessionToView(sessionId: Int, view: FrontendUsageViewImpl) {
    val session = IdeBackend.getInstance(project).solution.findUsagesHost.sessions[sessionId]
    if (session == null) {
      logger.warn("No find usages session $sessionId")
      return
    }
    view.setSession(session)
    val iconHost = FrontendIconHost.getInstance(project)
    session.usages.items.advise(componentLifetime) { event ->
      event.newValueOpt?.let { batch -> view.appendUsagesInBulk(batch.map { createUsage(it, session.usages, project, iconHost) }) }
    }
  }
}
