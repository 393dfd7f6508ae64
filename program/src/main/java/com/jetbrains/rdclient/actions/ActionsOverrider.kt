/*
 * Replaces frontend actions that an IdeBackend lists as delegated with backend-delegating wrappers
 * in the ActionManager. Backends reported through backendCreated before the ActionManager runs its
 * configuration customizers are queued. Customizer flushes that queue and sets a flag, and
 * backends arriving after that are processed at once. One lock guards the queue, the flag, the
 * known backend classes and the overridden action ids, so each backend class and each action id is
 * handled once.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.BackendDelegatingEditorAction
import com.jetbrains.rdclient.actions.base.asyncActions
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ActionModel

open class ActionsOverrider {
  private val lock = Object()

  // backends which are created before ActionManager is initialized, postpone action overriding until ActionManager is ready
  private val postponedBackends = LinkedHashSet<IdeBackend>()
  /**
   * Keyed by class, so a second backend of an already handled class is skipped, even when it
   * belongs to another project.
   */
  private val knownBackends = LinkedHashSet<Class<out IdeBackend>>()

  /**
   * Returns the queued backends, records their classes and marks the queue as traversed, so later
   * backends are no longer queued.
   */
  private fun flushPostponedBackends(): Iterable<IdeBackend> {
    synchronized(lock) {
      val backends = postponedBackends.toList()
      postponedBackends.clear()
      knownBackends.addAll(backends.map { it.javaClass })

      postponedBackendsTraversed = true
      return backends
    }
  }

  /**
   * True means the caller must not register now, either because the class is known or because the
   * backend was queued. False means the ActionManager is ready, so registration happens
   * immediately.
   */
  private fun postponeBackendInitialization(backend: IdeBackend): Boolean {
    synchronized(lock) {
      if (knownBackends.contains(backend.javaClass)) {
        logger.info("$backend was already initialized, skipping it")
        return true
      }

      //if ActionManager is already initialized, then it won't get override, so just let it through
      if (postponedBackendsTraversed) {
        logger.info("$backend will be initialized now because the action manager is already initialized")
        knownBackends.add(backend.javaClass)
        return false
      }

      // The backend stays queued only while its project lives; ending the lifetime removes it
      // under the lock, so a project closed before the flush is dropped.
      backend.project.lifetime.bracket({
        postponedBackends.add(backend)
      }, {
        synchronized(lock) {
          postponedBackends.remove(backend)
        }
      })

      return true
    }
  }

  private var postponedBackendsTraversed = false

  fun backendCreated(backend: IdeBackend) {
    logger.info("IDE backend created $backend")
    if (postponeBackendInitialization(backend)) {
      return
    }

    val manager = ApplicationManager.getApplication().getService(ActionManager::class.java)
    registerActionOverrides(manager, backend)
  }

  private fun actionManagerCreated(manager: ActionManager) {
    val backends = flushPostponedBackends()
    logger.info("Action manager created. Traversing IDE backends: [${backends.joinToString(", ")}]")
    backends.forEach { backend ->
      registerActionOverrides(manager, backend)
    }
  }

  /**
   * With asyncActions on nothing is replaced, which matches ActionCallPolicy routing every call
   * BackendOnly in that mode.
   */
  private fun registerActionOverrides(manager: ActionManager, backend: IdeBackend) {
    if (Registry.`is`(asyncActions)) {
      return
    }
    backend.getDelegatedActionIds().forEach { delegatedActionId ->
      // skip actions that were already overridden
      if (!synchronized(lock) { delegatedActions.add(delegatedActionId) }) {
        return@forEach
      }

      val oldAction = manager.getAction(delegatedActionId)
      //an action must not be wrapped into a BackendDelegatingAction twice
      if (oldAction is BackendDelegatingAction) {
        logger.error("Action with id \"$delegatedActionId\" is already overridden by backend delegating action")
        return@forEach
      }

      if (oldAction == null) {
        logger.error("Could not find a frontend action to override: \"$delegatedActionId\"")
      }

      // Editor actions get the editor-specific wrapper; both kinds wrap the previous action
      // instance.
      val newAction = when (oldAction) {
        is EditorAction -> BackendDelegatingEditorAction(delegatedActionId, oldAction)
        else -> BackendDelegatingAction(delegatedActionId, oldAction)
      }
      manager.replaceActionCopyPresentation(delegatedActionId, newAction)
    }
  }

  /**
   * The ActionManager passes itself to this customizer during configuration, which flushes the
   * postponed backends.
   */
  class Customizer : ActionConfigurationCustomizer {
    override fun customize(manager: ActionManager) = getInstance().actionManagerCreated(manager)
  }

  private val delegatedActions = LinkedHashSet<String>()
  private val delegatedEditorActions = LinkedHashSet<String>()

  companion object {
    val logger = Logger.getInstance(ActionsOverrider::class.java)

    fun getInstance(): ActionsOverrider = ApplicationManager.getApplication().getService(ActionsOverrider::class.java)
  }
}

fun ActionManager.replaceActionCopyPresentation(actionId: String, newAction: AnAction) {
  getAndReplaceActionCopyPresentation(actionId, newAction)
}

/**
 * The presentation is filled from the model before registering; a model without an icon leaves the
 * icon null.
 */
fun ActionManager.registerAction(project: Project, actionId: String, newAction: AnAction, model: ActionModel) {
  with(newAction.templatePresentation) {
    text = model.text
    description = model.description
    icon = model.icon?.toIdeaIcon(project)
  }
  registerAction(actionId, newAction)
}

/**
 * Reads the old template presentation before replaceAction and copies it into the new action
 * afterwards, so text, description and icon carry over; returns the replaced action, or null if
 * none existed.
 */
fun ActionManager.getAndReplaceActionCopyPresentation(actionId: String, newAction: AnAction): AnAction? {
  val oldAction = getAction(actionId)
  val oldPresentation = oldAction?.templatePresentation
  replaceAction(actionId, newAction)
  oldPresentation?.let { newAction.templatePresentation.copyFrom(it) }
  return oldAction
}

fun ActionManager.removeActionFromGroup(groupId: String, actionId: String) {
  // groupId must name a DefaultActionGroup or the cast throws; an unknown actionId returns without
  // any change.
  val group = getActionOrStub(groupId) as DefaultActionGroup
  val action = getActionOrStub(actionId) ?: return
  group.remove(action, this)
}
