/*
 * Updates frontend action presentations from the backend asynchronously. Each update first applies
 * the last cached backend presentation for the action and place. It then sends a request and, when
 * the result arrives, caches it and applies it to every presentation waiting on an equal request.
 * Equal requests made while one is in flight are merged in pendingUpdates, so only the first one
 * calls the backend. Releasing a popup menu at a popup or main-menu place clears that place's
 * cache and drops its pending requests. All shared state is handled on the dispatch thread.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.execution.Executor
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionPopupMenuListener
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.util.getApplication
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.EdtAffinityValidator
import com.jetbrains.rider.model.AsyncActionUpdateRequest
import com.jetbrains.rider.model.PresentationModel
import java.util.concurrent.CancellationException

class FrontendActionPresentationUpdateHost(project: Project) : LifetimedProjectService(project) {

  companion object {
    val LOG = Logger.getInstance(FrontendActionPresentationUpdateHost::class.java)
  }

  class MyActionPopupMenuListener(val project: Project) : ActionPopupMenuListener {
    override fun actionPopupMenuReleased(menu: ActionPopupMenu) {
      getApplication().assertIsDispatchThread()
      val place = normalizeActionPlace(menu.place)
      val host = project.service<FrontendActionPresentationUpdateHost>()
      // Only popup and main-menu places are reset; cached results for other places stay.
      if (!host.isTransparentUpdate(place))
        return
      if (LOG.isTraceEnabled) {
        LOG.trace("Clearing the cache and cancelling pending actions for transparent place('$place').")
      }
      host.actionUpdateCache.clear(place)

      // Dropping these entries means a result arriving later finds no waiting presentations in
      // applyUpdateResult and is skipped, unless an equal request was registered again.
      host.pendingUpdates.keys.iterator().also { keyIterator ->
        while (keyIterator.hasNext()) {
          val key = keyIterator.next()
          if (key.place == place) {
            keyIterator.remove()
          }
        }
      }
    }
  }

  init {
    ActionManagerEx.getInstanceEx().addActionPopupMenuListener(MyActionPopupMenuListener(project), project)
  }

  private val actionUpdateCache by lazy { FrontendActionUpdateCache() }

  /**
   * Maps each in-flight request to the presentations waiting on it. The set is non-empty from the
   * first call until the result removes the entry, which is how duplicate requests are detected.
   */
  private val pendingUpdates by EdtAffinityValidator(
    HashMap<AsyncActionUpdateRequest, MutableSet<Presentation>>()
  )

  private fun applyPresentationModel(presentation: Presentation, backendPresentation: PresentationModel, place: String) {
    presentation.isEnabled = backendPresentation.isEnabled
    // In transparent places visibility stays as the frontend set it; a null description or text
    // from the backend leaves the current value unchanged.
    if (!isTransparentUpdate(place)) {
      presentation.isVisible = backendPresentation.isVisible
    }

    backendPresentation.description?.let { presentation.description = it }

    backendPresentation.text?.let { presentation.text = Executor.shortenNameIfNeeded(it) }
  }

  // In popup and main menu places the backend presentation doesn't override visibility.
  private fun isTransparentUpdate(place: String): Boolean =
    ActionPlaces.isPopupPlace(place) || ActionPlaces.MAIN_MENU == place

  @Suppress("DataFlowIssue")
  fun updatePresentation(frontendActionId: String, actionEvent: AnActionEvent) {
    getApplication().assertIsDispatchThread()

    val presentation = actionEvent.presentation
    val place = normalizeActionPlace(actionEvent.place)

    if (ActionPlaces.MAIN_MENU == place && SystemInfo.isMac) {
      // on macOS the main menu presentation is set visible and enabled without a backend request
      presentation.isEnabled = true
      presentation.isVisible = true
      return
    }

    val backendId = IdeBackend.getInstance(project).getBackendActionId(frontendActionId)
    if (LOG.isTraceEnabled) {
      LOG.trace("Starting async update of action $backendId place $place.")
    }

    val isTransparentUpdate = isTransparentUpdate(place)

    // The cached answer gives an immediate presentation, which the fresh result overwrites when it
    // arrives.
    actionUpdateCache.getPresentationUpdate(backendId, place)?.let { presentationModel ->
      applyPresentationModel(presentation, presentationModel, place)
    }


    val dataContext = actionEvent.dataContext
    val timestampSetModel = ActionTimestampModelProvider.createTimestampModelSet(
      project,
      frontendActionId,
      dataContext,
      true
    )

    val req = AsyncActionUpdateRequest(place, timestampSetModel, backendId, isTransparentUpdate)

    // For example, two updates of the same action at the same place with equal timestamp sets
    // build equal requests. The first finds an empty set and sends the request. The second finds
    // one presentation, adds its own and returns, and both receive the single result.
    val pendingPresentations = pendingUpdates.getOrPut(req) { HashSet() }

    val isAlreadyRequested = pendingPresentations.isNotEmpty()

    pendingPresentations.add(presentation)

    if (isAlreadyRequested) {
      if (LOG.isTraceEnabled)
        LOG.trace("Skipping already requested async update of action $backendId place $place")
      return
    }

    val backendActions = IdeBackend.getInstance(project).asyncActionsModel
    val startTimeNs = System.nanoTime()
    // The subscription lasts as long as the service; a CancellationException raised while applying
    // a result is ignored.
    backendActions.update.start(req).result.change.advise(projectServiceLifetime) { result ->
      try {
        applyUpdateResult(req, result, startTimeNs)
      }
      catch(e: CancellationException) {
        // cancelled update, nothing to apply
      }
    }
  }

  private fun applyUpdateResult(
    req: AsyncActionUpdateRequest,
    result: RdTaskResult<PresentationModel>,
    startTimeNs: Long
  ) {
    val place = req.place
    val backendId = req.actionId

    // The entry is removed before unwrapping, so it is gone even if unwrap throws.
    val presentations = pendingUpdates.remove(req)

    val presentationModel = result.unwrap()
    // presentations is null when the popup listener dropped the request; in that case nothing is
    // cached or applied.
    if (presentations != null && presentationModel != null) {
      if (LOG.isTraceEnabled) {
        LOG.trace("Received update for action $backendId place $place, took ${(System.nanoTime() - startTimeNs) / 1e6} ms. (enabled=${presentationModel.isEnabled}, visible=${presentationModel.isVisible}, hasDescription=${presentationModel.description != null})")
      }
      actionUpdateCache.putPresentationUpdate(backendId, place, presentationModel)

      for (presentation in presentations)
        applyPresentationModel(presentation, presentationModel, place)
    } else {
      if (LOG.isTraceEnabled)
        LOG.trace("Received cancelled update for action $backendId place $place. Skip it.")
    }
  }


}
