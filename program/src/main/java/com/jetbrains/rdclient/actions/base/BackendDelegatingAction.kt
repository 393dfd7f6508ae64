/*
 * Wraps a frontend action so that its update and execution can be routed to a backend, to the
 * frontend delegate, or to both. Each entry point first calls frontendUpdate, whose boolean result
 * decides whether the backend is involved. frontendUpdate prefers a customization that
 * findCustomization locates through the extension point by action id and backend kind, and
 * otherwise uses the interface default. When the backend is involved, actionPerformed asks
 * ActionCallPolicy for a strategy and runs the frontend, the backend, or one of them with the
 * other as a fallback. executeBackend records feature usage, then hands off to the customization
 * or to backendActionPerformed.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.codeInsight.navigation.CtrlMouseAction
import com.intellij.codeInsight.navigation.CtrlMouseInfo
import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.actions.BackendFirst
import com.jetbrains.rdclient.actions.BackendOnly
import com.jetbrains.rdclient.actions.FrontendFirst
import com.jetbrains.rdclient.actions.FrontendOnly
import com.jetbrains.rdclient.services.IdeBackend

open class BackendDelegatingAction(
  override val frontendActionId: String,
  val frontendAction: AnAction?,
  private val featureId: String? = null
) : AnAction(), IBackendDelegatingActionOverride, OverridingAction, CtrlMouseAction {

  companion object {
    private val logger = Logger.getInstance(BackendDelegatingAction::class.java)

    /**
     * Maps frontend action ids to feature-usage keys; executeBackend consults it only when the
     * constructor received no explicit featureId.
     */
    val featureIds = mapOf(
      "GotoTypeDeclaration" to "navigation.goto.declaration",
      "ImplementMethods" to "codeassists.overrideimplement",
      "OverrideMethods" to "codeassists.overrideimplement",
      "EditorCompleteStatement" to "codeassists.complete.statement",
      "CommentByBlockComment" to "codeassists.comment.block",
      "CommentByLineComment" to "codeassists.comment.line",
      "IntroduceVariable" to "refactoring.introduceVariable",
      "CopyElement" to "refactoring.copyClass",
      "ShowUsages" to "navigation.goto.usages",
      "ContextHelp" to "rider.context.help"
    )

    /**
     * Each bean on this extension point pairs an action id and a backend kind with a
     * customization; findCustomization takes the first matching bean in extension order.
     */
    val EP_NAME = ExtensionPointName.create<BackendSpecificActionBean>("com.intellij.rdclient.actionCustomization")
  }

  init {
    // Copies the delegate's modal and injected-context flags so the wrapper behaves like the
    // action it replaces; without a delegate the AnAction defaults stay.
    if (frontendAction != null) {
      isEnabledInModalContext = frontendAction.isEnabledInModalContext
      setInjectedContext(frontendAction.isInInjectedContext)
    }
  }

  override fun isDumbAware(): Boolean {
    // No event is available here, so this uses the global data context, passes no presentation,
    // and uses place "unknown". If the backend is involved the action counts as dumb aware;
    // otherwise the delegate decides, and with no delegate it does not.
    val backendInvolved = frontendUpdate(frontendActionId, DataManager.getInstance().dataContext, null, "unknown")
    return if (backendInvolved) true else frontendAction?.isDumbAware ?: false
  }

  override fun startInTransaction(): Boolean {
    return frontendAction?.startInTransaction() ?: super.startInTransaction()
  }

  final override fun beforeActionPerformedUpdate(e: AnActionEvent) {
    // The frontend action is responsible for setting the injected context
    setInjectedContext(frontendAction?.isInInjectedContext ?: isInInjectedContext)

    val worksInInjected = isInInjectedContext
    e.setInjectedContext(worksInInjected)

    // Backend involvement gives the first answer; only when it says no does the delegate get to
    // set the presentation itself.
    e.presentation.isEnabled = frontendUpdate(frontendActionId, e.dataContext, e.presentation, e.place)
    if (!e.presentation.isEnabled) {
      frontendAction?.update(e)
    }

    // Still disabled in the injected context: retry the update in the host context
    if (!e.presentation.isEnabled && worksInInjected) {
      e.setInjectedContext(false)
      frontendAction?.update(e)
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = frontendUpdate(frontendActionId, e.dataContext, e.presentation, e.place)
    // When the backend is not involved, the delegate's update is final and the asynchronous
    // backend refresh below is skipped.
    if (!e.presentation.isEnabled) {
      frontendAction?.update(e)
      return
    }

    // The registry key named by asyncActions gates the asynchronous backend presentation update.
    if (Registry.`is`(asyncActions)) {
      backendAsyncUpdatePresentation(frontendActionId, e)
    }
  }

  final override fun actionPerformed(e: AnActionEvent) {
    val backendInvolved = frontendUpdate(frontendActionId, e.dataContext, e.presentation, e.place)
    if (backendInvolved) {
      // Backend was/will be involved in the update, so consult the action call policy to decide who we should run
      // first or only
      when (val strategy = ActionCallPolicy.getInstance().getActionCallStrategy(e.dataContext, frontendActionId)) {
        FrontendOnly -> executeFrontend(e)
        is FrontendFirst -> {
          logger.info("Trying to execute frontend action '$frontendActionId'")
          if (tryExecuteFrontend(e)) {
            return
          }
          logger.info("Update didn't succeed, falling back")
          executeBackend(e, strategy.backend)
        }
        is BackendFirst -> {
          logger.info("Trying to execute backend action '${strategy.backend.getBackendActionId(frontendActionId)}'")
          if (tryExecuteBackend(e, strategy.backend)) {
            return
          }
          logger.info("Update didn't succeed, falling back")
          executeFrontend(e)
        }
        is BackendOnly -> executeBackend(e, strategy.backend)
      }
    } else {
      // Just run the frontend delegate
      executeFrontend(e)
    }
  }

  /**
   * A registered customization for this action id and backend kind fully replaces the default
   * update logic, and its result is returned unchanged.
   */
  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    val customization = findCustomization(dataContext, frontendActionId)
    if (customization != null) {
      return customization.frontendUpdate(frontendActionId, dataContext, presentation, place)
    }

    return super<IBackendDelegatingActionOverride>.frontendUpdate(frontendActionId, dataContext, presentation, place)
  }

  /**
   * Runs the delegate's update on the same event, so e.presentation is changed as a side effect;
   * false tells the caller to fall back.
   */
  private fun tryExecuteFrontend(e: AnActionEvent): Boolean {
    if (frontendAction != null) {
      frontendAction.update(e)
      val enabled = e.presentation.isEnabled
      if (enabled) {
        executeFrontend(e)
      }
      return enabled
    }
    return false
  }

  private fun tryExecuteBackend(e: AnActionEvent, backend: IdeBackend): Boolean {
    val enabled = backendUpdate(backend, frontendActionId, e)
    if (enabled) {
      executeBackend(e, backend)
    }
    return enabled
  }

  private fun executeFrontend(e: AnActionEvent) {
    logger.info("Executing frontend action '$frontendActionId'")
    frontendAction?.actionPerformed(e)
  }

  /**
   * Open so that subclasses can change backend execution. An explicit featureId wins over the
   * featureIds table, and if neither yields a key, no usage is recorded.
   */
  protected open fun executeBackend(e: AnActionEvent, backend: IdeBackend) {
    logger.info("Executing backend action '${backend.getBackendActionId(frontendActionId)}'")

    // Track usage
    (featureId ?: featureIds[frontendActionId])?.let {
      FeatureUsageTracker.getInstance().triggerFeatureUsed(it)
    }

    val customization = findCustomization(e.dataContext, frontendActionId)
    if (customization != null) {
      customization.executeBackend(e, frontendActionId, backend)
    } else {
      backendActionPerformed(backend, frontendActionId, e.dataContext)
    }
  }

  /**
   * Ctrl-hover info comes only from a delegate that itself supports it; otherwise there is none.
   */
  override fun getCtrlMouseInfo(editor: Editor, file: PsiFile, offset: Int): CtrlMouseInfo? {
    return if (frontendAction is CtrlMouseAction) frontendAction.getCtrlMouseInfo(editor, file, offset) else null
  }
}

/**
 * Returns null when the context has no project or IdeBackend.tryGetInstance gives null for it;
 * otherwise the first bean matching both actionId and backendKind supplies its lazily created
 * customization.
 */
fun findCustomization(dataContext: DataContext, frontendActionId: String): BackendDelegatingActionCustomization? {
  val project = dataContext.getData(PlatformDataKeys.PROJECT)
  val ideBackend = if (project == null) null else IdeBackend.tryGetInstance(project)

  return ideBackend?.let {
    BackendDelegatingAction.EP_NAME.extensions.firstOrNull {
      bean -> bean.actionId == frontendActionId &&
              bean.backendKind == ideBackend.kind
    }?.action
  }
}
