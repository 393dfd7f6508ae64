/*
 * Handles the "EditorEnter" action as a frontend typing action over the given base handler, taking
 * only its document command grouping from the base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class FrontendEnterHandler(baseHandler: EditorActionHandler) :
    FrontendTypingEditorActionHandler("EditorEnter", baseHandler) {
    /**
     * Returning the base handler's group id means Enter presses are grouped into document commands
     * exactly as the base handler would group them.
     */
    override fun getCommandGroupId(editor: Editor): DocCommandGroupId {
        return baseHandler.getCommandGroupId(editor)
    }
}
