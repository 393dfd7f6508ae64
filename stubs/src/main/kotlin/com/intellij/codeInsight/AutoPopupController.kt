// Stand-in for the IDE host's auto-popup controller (a project service the plug-in may replace):
// schedules completion to pop up by itself after typing.
package com.intellij.codeInsight

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

abstract class AutoPopupController {
  abstract fun scheduleAutoPopup(editor: Editor)
  abstract fun scheduleAutoPopup(editor: Editor, completionType: CompletionType, condition: Condition<in PsiFile>?)

  companion object {
    @JvmStatic fun getInstance(project: Project): AutoPopupController = project.getService(AutoPopupController::class.java)
  }
}

/** Pops the completion up later on the UI thread, if the condition (when given) accepts the editor's file. */
open class AutoPopupControllerImpl(private val project: Project) : AutoPopupController() {
  override fun scheduleAutoPopup(editor: Editor) = scheduleAutoPopup(editor, CompletionType.BASIC, null)

  override fun scheduleAutoPopup(editor: Editor, completionType: CompletionType, condition: Condition<in PsiFile>?) {
    ApplicationManager.getApplication().invokeLater(Runnable {
      if (editor.isDisposed || project.isDisposed) return@Runnable
      val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
      if (condition != null && (file == null || !condition.value(file))) return@Runnable
      CodeCompletionHandlerBase(completionType, false, true, false).invokeCompletion(project, editor, 0)
    })
  }
}
