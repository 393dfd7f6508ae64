/*
 * Chooses an ActionCallStrategy that tells callers whether an action call involves the frontend,
 * the backend or both. A context without a project yields FrontendOnly. When the asyncActions
 * registry flag is on, calls go BackendOnly if an IdeBackend exists. Otherwise a PsiElement is
 * resolved and the backend picks the strategy for it, with FrontendOnly whenever no backend is
 * available.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdclient.actions.base.asyncActions
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend

/**
 * This service is responsible for redefining invocation of actions on the frontend side.
 */
open class ActionCallPolicy {
  companion object {
    /**
     * Falls back to a new, unregistered instance when no service is registered, so callers never
     * receive null.
     */
    fun getInstance(): ActionCallPolicy =
      ServiceManager.getService(ActionCallPolicy::class.java) ?: ActionCallPolicy()
  }

  open fun getActionCallStrategy(dataContext: DataContext, frontendActionId: String): ActionCallStrategy {
    val project = dataContext.getProject() ?: return FrontendOnly
    if (Registry.`is`(asyncActions)) {
      return IdeBackend.tryGetInstance(project)?.let { BackendOnly(it) } ?: FrontendOnly
    }

    //preserve TextEditorControl data context if possible
    val element = getElement(dataContext) ?: return FrontendFirst(IdeBackend.getInstance(project))
    return getCallStrategy(element, frontendActionId)
  }

  /**
   * Only editors with a text control id can involve the backend; the element at the offset, which
   * defaults to the caret, goes to the PsiElement overload.
   */
  fun getCallStrategy(editor: Editor, offset: Int = editor.caretModel.offset, frontendActionId: String): ActionCallStrategy {
    val project = editor.project ?: return FrontendOnly
    if (editor.getTextControlId() != null) {
      if (Registry.`is`(asyncActions)) {
        return IdeBackend.tryGetInstance(project)?.let { BackendOnly(it) } ?: FrontendOnly
      }

      return PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.findElementAt(offset)?.let { psiElement ->
        getCallStrategy(psiElement, frontendActionId)
      } ?: FrontendOnly
    }
    return FrontendOnly
  }

  /**
   * The frontend action id is translated to the backend id before the backend chooses the strategy
   * for the element.
   */
  protected fun getCallStrategy(psiElement: PsiElement, frontendActionId: String): ActionCallStrategy {
    val project = psiElement.project
    return IdeBackend.tryGetInstance(project)?.let { backend ->
      val backendActionId = backend.getBackendActionId(frontendActionId)
      backend.getActionCallStrategy(psiElement, backendActionId)
    } ?: FrontendOnly
  }

  /**
   * Prefers the element under the caret of a text-control editor. If that gives nothing, or the
   * editor, caret or project is missing, falls back to PSI_FILE, then PSI_ELEMENT.
   */
  protected fun getElement(dataContext: DataContext): PsiElement? =
    CommonDataKeys.EDITOR.getData(dataContext)?.let { editor ->
      CommonDataKeys.CARET.getData(dataContext)?.let { caret ->
        CommonDataKeys.PROJECT.getData(dataContext)?.let { project ->
          if (editor.getTextControlId() != null) {
            val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
            file?.findElementAt(caret.offset)
          }
          else null
        } ?: (CommonDataKeys.PSI_FILE.getData(dataContext) ?: CommonDataKeys.PSI_ELEMENT.getData(dataContext))
      }
    } ?: CommonDataKeys.PSI_FILE.getData(dataContext) ?: CommonDataKeys.PSI_ELEMENT.getData(dataContext)
}
