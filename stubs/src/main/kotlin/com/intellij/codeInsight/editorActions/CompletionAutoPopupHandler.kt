// Stand-in for the IDE host's auto-popup on typing: the host's own typed-char hook, asked after the
// plug-ins' ones, schedules the completion popup after an identifier char. Off in unit-test mode
// unless a test turns [ourTestingAutopopup] on.
package com.intellij.codeInsight.editorActions

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.testFramework.TestModeFlags

class CompletionAutoPopupHandler : TypedHandlerDelegate() {
  override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
    if (ApplicationManager.getApplication().isUnitTestMode && !TestModeFlags.`is`(ourTestingAutopopup)) return Result.CONTINUE
    if (!CodeInsightSettings.getInstance().AUTO_POPUP_COMPLETION_LOOKUP || !Character.isJavaIdentifierPart(charTyped)) return Result.CONTINUE
    AutoPopupController.getInstance(project).scheduleAutoPopup(editor)
    return Result.STOP
  }

  companion object {
    @JvmField val ourTestingAutopopup = Key.create<Boolean>("TestingAutopopup")
  }
}
