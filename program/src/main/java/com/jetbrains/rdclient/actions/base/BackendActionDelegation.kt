/*
 * Sends the update, presentation and execution requests for a frontend action id to the backend.
 * On each call it reads the registry flag named by asyncActions and picks either the asynchronous
 * host or the synchronous handlers. Every entry point needs a project; without one, an update
 * returns false, a presentation is disabled and an execution does nothing. The overloads that take
 * no backend look it up from the project and then hand off to the overloads that take one.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdclient.actions.FrontendActionHandlers
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.services.IdeBackend

const val asyncActions = "rdclient.asyncActions"

fun backendUpdate(backend: IdeBackend, frontendActionId: String, e: AnActionEvent): Boolean {
  val project = e.project ?: return false
  // The flag is read on every call, so a change applies from the next call.
  return if (Registry.`is`(asyncActions)) {
    FrontendAsyncActionHost.getInstance(project).update(backend, frontendActionId, e)
  } else {
    FrontendActionHandlers.getInstance(project).update(backend, frontendActionId, e)
  }
}

fun backendAsyncUpdatePresentation(frontendActionId: String, actionEvent: AnActionEvent) {
  val presentation = actionEvent.presentation
  val project = actionEvent.project
  val backend = project?.let { IdeBackend.getInstance(it) }

  if (backend == null) {
    presentation.isEnabled = false
    return
  }

  backendAsyncUpdatePresentation(frontendActionId, actionEvent, backend)
}

fun backendAsyncUpdatePresentation(frontendActionId: String, actionEvent: AnActionEvent, backend: IdeBackend) {
  actionEvent.project?.let {
    if (Registry.`is`(asyncActions)) {
      FrontendAsyncActionHost.getInstance(it).updatePresentation(frontendActionId, actionEvent)
    } else {
      FrontendActionHandlers.getInstance(it).updatePresentation(backend, frontendActionId, actionEvent)
    }
  } ?: run {
    actionEvent.presentation.isEnabled = false
  }
}

fun backendActionPerformed(frontendActionId: String, dataContext: DataContext) {
  val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
  val backend = IdeBackend.getInstance(project)
  backendActionPerformed(backend, frontendActionId, dataContext)
}

fun backendActionPerformed(backend: IdeBackend, frontendActionId: String, dataContext: DataContext) {
  val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
  if (Registry.`is`(asyncActions)) {
    // The async host gets no backend and is passed "unknown" as its third argument.
    FrontendAsyncActionHost.getInstance(project).execute(frontendActionId, dataContext, "unknown")
  } else {
    FrontendActionHandlers.getInstance(project).execute(backend, frontendActionId, dataContext)
  }
}
