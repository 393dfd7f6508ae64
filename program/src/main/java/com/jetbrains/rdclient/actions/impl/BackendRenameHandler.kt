/*
 * Hands rename requests to the backend rather than renaming anything in the client. Both public
 * invoke overloads log a line and then fall through to the private invoke, which passes the data
 * context to backendActionPerformed under the action name "RenameElement". isRenaming reports true
 * for every context because the availability check returns true unconditionally.
 */
package com.jetbrains.rdclient.actions.impl

import com.intellij.ide.TitledHandler
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenameHandler
import com.jetbrains.rdclient.actions.base.backendActionPerformed
import com.jetbrains.rdclient.services.IdeBackend

class BackendRenameHandler :
  RenameHandler, TitledHandler {

  companion object {
    private val logger = Logger.getInstance(BackendRenameHandler::class.java)
  }

  override fun isRenaming(dataContext: DataContext) = isAvailableOnDataContext(dataContext)
  override fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?) {
    logger.info("Executing backend Rename with some odd context (toolwindows)")
    invoke(dataContext,project)
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
    logger.info("Executing backend Rename")
    invoke(dataContext,project)
  }

  private fun invoke(dataContext: DataContext?, project: Project) {
    // A null data context turns the call into a no-op: nothing is sent to the backend and no error
    // is raised.
    dataContext?.let {
      backendActionPerformed(IdeBackend.getInstance(project), "RenameElement", it)
    }
  }
  fun isAvailableOnDataContext(dataContext: DataContext): Boolean {

    return true
  }

  override fun getActionTitle(): String {
    return "Rename"
  }
}
