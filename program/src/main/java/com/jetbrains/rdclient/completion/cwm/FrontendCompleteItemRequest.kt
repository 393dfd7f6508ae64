/*
 * Sends the backend an RdCompleteItemRequest that carries the typed character, the editor id, the
 * chosen completion item and this request's id. The request is built on the patch that is handed
 * to the base request.
 */
package com.jetbrains.rdclient.completion.cwm

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.RdCompleteItemRequest
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.TextControlId

/**
 * Tells the backend that frontend has finished typing of the lookup item.
 */
class FrontendCompleteItemRequest(
    patch: RdPatch,
    private val char: Char,
    private val completionItem: CompletionItem,
    private val editorId: TextControlId,
    project: Project
) : FrontendAsyncRequestWithImmediateResult(project, patch) {
    /**
     * This request always allows batching.
     */
    override val isBatchingAllowed: Boolean
        get() = true

    override fun createRdRequest(): RdRequest = RdCompleteItemRequest(char, editorId, completionItem, id)
    override fun redo(): Boolean = false
}
