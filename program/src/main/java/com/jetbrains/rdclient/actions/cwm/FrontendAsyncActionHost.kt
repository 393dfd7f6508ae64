/*
 * Runs update checks and queued executions of frontend actions against an IdeBackend for one
 * project. update captures the event's context as a timestamp set and blocks on an enabled-only
 * request; a null answer or a failure becomes false, while cancellation still propagates. execute
 * captures the context without tracking referenced editors and passes a FrontendCallActionRequest
 * to the project's async request executor. Both methods must be called on the dispatch thread.
 * Presentation updates go to a separate project service.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.getApplication
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.AsyncActionUpdateRequest
import java.util.concurrent.CancellationException

/**
 * This class manages action update requests and queued action execution.
 */
class FrontendAsyncActionHost(project: Project) : LifetimedProjectService(project) {

  companion object {
    fun getInstance(project: Project): FrontendAsyncActionHost {
      return project.service()
    }

    private val logger = Logger.getInstance(FrontendAsyncActionHost::class.java)
  }

  /**
   * Looked up from the project on every access rather than held in a field.
   */
  private val updatePresentationHost: FrontendActionPresentationUpdateHost
    get() = project.getService(FrontendActionPresentationUpdateHost::class.java)

  /**
   * Executes a blocking (sync) action update request on a backend and returns whether the action should be enabled.
   */
  fun update(backend: IdeBackend, frontendActionId: String, e: AnActionEvent): Boolean {
    ApplicationManager.getApplication().assertIsDispatchThread();

    val backendActionId = backend.getBackendActionId(frontendActionId)
    // Unlike execute, this snapshot tracks referenced editors as well.
    val timestampSetModel = ActionTimestampModelProvider.createTimestampModelSet(project, frontendActionId, e.dataContext, shouldTrackReferencedEditors = true)

    val backendActions = backend.asyncActionsModel

    val normalizedPlace = normalizeActionPlace(e.place)

    // enabledOnly is set because only isEnabled is read from the response.
    val updateRequest = AsyncActionUpdateRequest(normalizedPlace, timestampSetModel, backendActionId, enabledOnly = true)

    if (logger.isTraceEnabled) {
      logger.trace("Start sync update for action $backendActionId place $normalizedPlace.")
    }

    val start = System.nanoTime()
    logger.trace("Sync request to server")
    val result = try {
      // Blocks the dispatch thread until the backend replies; a null response counts as disabled.
      backendActions.update.sync(updateRequest)?.isEnabled ?: false
    }
    catch (ex: ProcessCanceledException) {
      // just rethrow
      throw ex
    }
    catch (ex: CancellationException) {
      // just rethrow
      throw ex
    }
    catch (ex: Throwable) {
      // Any other failure is logged and reported as disabled. The two cancellation catches must
      // come before this one, because Throwable would otherwise catch them too.
      logger.error(ex)
      false
    }

    if (logger.isTraceEnabled) {
      // The nanosecond difference divided by 1e6 gives milliseconds as a Double; for example,
      // 2,500,000 ns prints as 2.5 ms.
      logger.trace("End sync update for action $backendActionId place $normalizedPlace, took ${(System.nanoTime() - start) / 1e6} ms. (enabled=$result)")
    }

    return result
  }

  fun updatePresentation(frontendActionId: String, actionEvent: AnActionEvent) {
    updatePresentationHost.updatePresentation(frontendActionId, actionEvent)
  }

  /**
   * Queues action execution.
   */
  fun execute(frontendActionId: String, dataContext: DataContext, actionPlace: String) {
    getApplication().assertIsDispatchThread();

    // This snapshot is stored in the request and later checked by its redo against the context at
    // that time.
    val requestSetModel = ActionTimestampModelProvider.createTimestampModelSet(project, frontendActionId, dataContext, shouldTrackReferencedEditors = false)
    val request = FrontendCallActionRequest(requestSetModel, frontendActionId, actionPlace, project)
    // Only hands the request over; nothing is sent to the backend from this method.
    FrontendAsyncRequestExecutor.getInstance(project).execute(request)
  }
}

/**
 * Throws when no action is registered under the ID, and falls back to the ID itself when the
 * template presentation has no text.
 */
fun actionName(actionId: String): String {
  val action = ActionManager.getInstance().getAction(actionId) ?: throw Exception("Can not find action with ID '$actionId'")
  return action.templatePresentation.text ?: actionId
}
