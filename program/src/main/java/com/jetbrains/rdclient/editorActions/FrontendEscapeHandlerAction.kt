/*
 * Handles the Escape editor action. Enablement asks the backend whether Escape is available and is
 * false when the editor has no project or the project has no backend. Execution first ends any
 * frontend completion session and hides the active lookup, then runs the inherited behavior.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.lookup.impl.LookupManagerImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler
import com.jetbrains.rdclient.actions.base.backendUpdate
import com.jetbrains.rdclient.completion.FrontendCompletionHost
import com.jetbrains.rdclient.services.IdeBackend

class FrontendEscapeHandlerAction(baseHandler: EditorActionHandler) :
    FrontendEditorActionHandler("EditorEscape", baseHandler) {

    override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
        val project = editor.project ?: return false
        val backend = IdeBackend.tryGetInstance(project) ?: return false
        // A null answer means the backend has no definite state, so enablement falls back to the
        // generic backendUpdate with a synthetic event built from the data context. A definite
        // answer is combined with the superclass check, so false always disables.
        val backendResult = backend.isEscapeAvailable() ?: return backendUpdate(
            backend,
            frontendId,
            AnActionEvent.createFromDataContext("unknown", null, dataContext)
        )
        return backendResult && super.backendIsEnabledForCaret(editor, caret, dataContext)
    }

    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
        // With no project, completion and lookup cleanup are skipped and only the superclass
        // executes.
        editor.project?.let {
            FrontendCompletionHost.tryGetInstance(it)?.terminateCurrentCompletion("Escape pressed")
            logger.info("Escape pressed -> forcing lookup to hide if present")
            LookupManagerImpl.getInstance(it).hideActiveLookup()
        }
        // Runs after the cleanup, so the base Escape behavior sees no active lookup.
        super.doExecute(editor, caret, dataContext)
    }
}
