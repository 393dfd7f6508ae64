/*
 * Represents one queued action call together with the timestamp set captured when it was queued.
 * conflictWith reports whether an incoming patch touched any document or editor that the set
 * refers to. redo captures the set again from the current data context; if validation fails, it
 * notifies the user and returns false, otherwise it replaces the stored set. createRdRequest
 * removes transient timestamps and maps the frontend ID to the backend ID before building the wire
 * request. undo does nothing.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.ide.DataManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.cwm.isIntersecting
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ActionTimestampSetModel
import com.jetbrains.rider.model.RdCallActionRequest
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest

class FrontendCallActionRequest(
  initialTimestampSet: ActionTimestampSetModel,
  private val frontendActionId: String,
  private val actionPlace: String,
  private val project: Project
) : FrontendAsyncRequest() {
  /**
   * Replaced only by a successful redo, so createRdRequest sends the most recently validated
   * snapshot.
   */
  private var timestampSetModel: ActionTimestampSetModel = initialTimestampSet
  private val backend
    get() = IdeBackend.getInstance(project)

  override fun conflictWith(patch: RdPatch): Boolean {
    // Recomputed from the stored set on each call, so it follows any replacement made by redo.
    val expectedDocIds = ActionTimestampModelProvider.getAffectedDocuments(project, timestampSetModel)
    val expectedEditorIds = ActionTimestampModelProvider.getAffectedEditors(project, timestampSetModel)

    // Conflicts if even one updated document ID or one updated editor ID is among those the stored
    // set refers to.
    return isIntersecting(patch.updatedDocIds, expectedDocIds) || isIntersecting(patch.updatedEditorIds, expectedEditorIds)
  }

  override fun undo() {
  }

  override fun redo(): Boolean {
    // Reads the current data context, not the one captured at queue time; if focus has moved since
    // then, the new set may fail validation.
    val dataContext = DataManager.getInstance().dataContext
    val actualSetModel = ActionTimestampModelProvider.createTimestampModelSet(project, frontendActionId, dataContext, shouldTrackReferencedEditors = false)

    if (!FrontendActionTimestampValidator.validateActualTimestampSetModel(frontendActionId, timestampSetModel, actualSetModel, project)) {
      if (logger.isDebugEnabled) {
        logger.debug("Cannot execute `$frontendActionId` queued action. Context changed")
      }
      val cancelOnContextChangeText = "'${actionName(frontendActionId)}' action was cancelled. Focus was most likely changed."
      showErrorNotification(cancelOnContextChangeText)
      return false
    }
    else {
      timestampSetModel = actualSetModel
      return true
    }
  }

  override fun createRdRequest(): RdRequest {
    // Shadows the field. The filtered result, not the field, goes into the request.
    val timestampSetModel = ActionTimestampModelProvider.filterOutTransientTimestamps(timestampSetModel)
    val backendActionId = backend.getBackendActionId(frontendActionId)

    // id is inherited from FrontendAsyncRequest.
    return RdCallActionRequest(timestampSetModel, backendActionId, actionPlace, id)
  }

  private fun showErrorNotification(message: String) {
    // Raised as an error in the "Actions" group and shown for this project.
    val notification = Notification("Actions", "Code With Me", message, NotificationType.ERROR)
    Notifications.Bus.notify(notification, project)
  }
}

/**
 * Top-level and internal, so it is visible across the module; redo uses it for debug output.
 */
internal val logger = Logger.getInstance(FrontendCallActionRequest::class.java)
