/*
 * Wraps a base editor handler so that each execution goes either to the backend or to the wrapped
 * handler. doExecute asks backendIsEnabledForCaret first; when it holds, the action id goes to
 * backendActionPerformed, otherwise executeOnFrontend runs the base handler. The backend check
 * needs the registry flag, then the editor check from FrontendEditorActionUpdateTrait, then a
 * customization's verdict or the ActionCallPolicy default.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.registry.Registry

open class FrontendEditorActionHandler(val frontendId: String, val baseHandler: EditorActionHandler) : EditorActionHandler(),
                                                                                                      FrontendEditorActionUpdateTrait,
                                                                                                      FrontendActionUpdateTrait {
  companion object {
    val logger = Logger.getInstance(FrontendEditorActionHandler::class.java)
  }

  /**
   * Enabled when either side can run the action, so it stays available on the frontend when the
   * backend declines.
   */
  final override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean {
    return backendIsEnabledForCaret(editor, caret, dataContext) || baseHandler.isEnabled(editor, caret, dataContext)
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val backendEnabled = backendIsEnabledForCaret(editor, caret, dataContext)
    if (backendEnabled) {
      logger.info("Executing backend editor handler '$frontendId'")
      backendActionPerformed(frontendId, dataContext)
    }
    else {
      logger.info("Executing frontend editor base handler '$frontendId'")
      executeOnFrontend(editor, caret, dataContext)
    }
  }


  open protected fun executeOnFrontend(editor: Editor, caret: Caret?, dataContext: DataContext?) {
    baseHandler.execute(editor, caret, dataContext)
  }

  override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
    val strategyOverride = Registry.`is`("rdclient.backend.actionHandlers")
    if (!strategyOverride) return false

    // The cheap registry and editor checks run before any customization lookup. More than one
    // caret, an editor without a text control id, or a sandbox editor rules out the backend.
    if (!super<FrontendEditorActionUpdateTrait>.backendIsEnabledForCaret(editor, caret, dataContext)) return false
    val customization = findCustomization(dataContext, frontendId)
    if (customization != null) {
      // No presentation exists at execution time, so null and the place "unknown" are passed.
      return customization.frontendUpdate(frontendId, dataContext, null, "unknown")
    }
    return super<FrontendActionUpdateTrait>.frontendUpdate(frontendId, dataContext, null, "unknown")
  }

  /**
   * backendIsEnabledForCaret calls the trait default directly, not this method, so overriding this
   * in a subclass does not change execution routing.
   */
  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    return super<FrontendActionUpdateTrait>.frontendUpdate(frontendActionId, dataContext, presentation, place)
  }
}
