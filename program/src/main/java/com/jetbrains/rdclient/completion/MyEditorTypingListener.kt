/*
 * Before each typed character reaches the editor, may start basic completion at once through the
 * preemptive completion host. It needs a project, an editor and a backend typed handler at the
 * caret; if any of them is missing it returns silently.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rdclient.services.IdeBackend

private class MyEditorTypingListener : AnActionListener {
    private val logger = Logger.getInstance(MyEditorTypingListener::class.java)

    override fun beforeEditorTyping(c: Char, dataContext: DataContext) {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val backend = IdeBackend.getInstance(project)
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
        val typedHandler = backend.getTypedHandler(editor, editor.caretModel.offset) ?: return

        val isCompletionTerminator = typedHandler.isCompletionTerminator(editor, c)
        logger.info("checking beforeEditorTyping heuristics to start completion session right away...")
        // The char must not be a completion terminator, and an existing preemptive session is left
        // alone, so a keystroke made while a session exists starts no second one.
        if (!isCompletionTerminator && !PreemptiveCompletionHost.getInstance(project).hasSession) {
            PreemptiveCompletionHost.getInstance(project).ensureCompletionIsRunning(CompletionType.BASIC, 0, true)
        }
    }
}
