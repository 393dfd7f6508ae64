/*
 * Hooks frontend typing into the platform's typed-handler chain. Auto-popup checks follow the
 * backend's policy for the file's language. Characters typed over a selection are passed to
 * FrontendTypedHandlerManager before the selection is removed.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.language
import com.jetbrains.rdclient.completion.AutoPopupFrontendSupportPolicy
import com.jetbrains.rdclient.services.IdeBackend

open class FrontendTypedHandlerDelegate : TypedHandlerDelegate() {
    override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {

        val backend = IdeBackend.tryGetInstance(project)
        if (backend != null) {
            val policy: AutoPopupFrontendSupportPolicy = backend.getAutoPopupFrontendSupportPolicy(file.language)
            // If the policy rejects the character, the auto-popup stops outright; otherwise the
            // default delegate decides. Without a backend, the chain simply continues.
            return if (!policy.checkAutoPopup(charTyped, project, editor)) Result.STOP else super.checkAutoPopup(
                charTyped,
                project,
                editor,
                file
            )
        }
        return Result.CONTINUE
    }

  override fun beforeSelectionRemoved(c: Char, project: Project, editor: Editor, file: PsiFile): Result {
    val managerInstance = FrontendTypedHandlerManager.getInstance(project)
    // The manager's result is returned as is, and that result is CONTINUE in each case where it
    // does not send the character.
    return managerInstance?.typeCharOnBackend(c, editor, file) ?: super.beforeSelectionRemoved(c, project, editor, file)
  }
}
