/*
 * Keeps a queue of frontend editing requests and sends them over the shared protocol model, either
 * one at a time or in batches of up to maxBatchSize. Responses arrive in order and are matched
 * against the head of the queue. A success completes the request, a retry resends it, a failure
 * undoes it, and a patch either confirms the request's speculated patch or triggers a rebase.
 * Patches the backend pushes on its own go through the same rebase: conflicting queued requests
 * are undone newest-first, the patch is applied with version checks before and after, and reverted
 * requests are redone oldest-first. Both handlers set nestedRequestGuard while they run, and any
 * exception clears the queue and reloads the states of all open editors from the backend.
 */
package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.SmartList
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.decrement
import com.jetbrains.rd.ide.document.increment
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rdclient.copyPaste.cwm.ProtocolClipboardSynchronizer
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.template.FrontendLiveTemplateHost
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.LastDocumentVersion
import com.jetbrains.rider.model.RdAsyncDocumentModel
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdClipboardChange
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdFailureResponse
import com.jetbrains.rider.model.RdLiveTemplateExpansion
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdPatchResponse
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.RdResponse
import com.jetbrains.rider.model.RdRetryResponse
import com.jetbrains.rider.model.RdScrollingRequest
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.RdSuccessResponse
import com.jetbrains.rider.model.RdTextModificationKind

import com.jetbrains.rider.model.RdTransparentStep
import com.jetbrains.rider.model.TextControlId
import java.util.ArrayDeque

/**
 * Project component whose subscriptions live as long as projectComponentLifetime; all state is the
 * queue plus the guard flag.
 */
class FrontendAsyncRequestExecutor(project: Project) : ProtocolSubscribedProjectComponent(project) {

    /**
     * One model serves every protocol exchange here: requests are fired on it, responses and
     * backendPatches are advised in init, lastDocumentVersion is fired on promotion, and
     * getEditorStates is used for recovery.
     */
    private val protocolModel: RdAsyncDocumentModel = IdeBackend.getInstance(project).solution.editors.synchronizationModel

    /**
     * Ordered oldest-first. A request stays queued while it is executing, because
     * doRequestsCompleted pairs each response with the next queued request by position and id.
     */
    private val requestsQueue = ArrayDeque<FrontendAsyncRequest>()

    /**
     * True only while a response list or backend patch is being handled, so that execute and both
     * handlers fail fast when reached from inside that handling.
     */
    private var nestedRequestGuard = false

    /**
     * documentHost and editorHost are declared below, so they are initialized after these
     * subscriptions; the handlers only read them once an event arrives.
     */
    init {
        protocolModel.responses.advise(projectComponentLifetime) { requestsCompleted(it) }
        protocolModel.backendPatches.advise(projectComponentLifetime) { backendChanged(it) }
    }

    private val documentHost = FrontendDocumentHost.getInstance(project)
    private val editorHost = FrontendTextControlHost.getInstance(project)
    /**
     * Resolved on the first clipboard change or the first promotion that needs it.
     */
    private val clipboardSynchronizer: ProtocolClipboardSynchronizer by lazy { ProtocolClipboardSynchronizer.getInstance(project) }

    fun isRequestQueueEmpty() = requestsQueue.isEmpty()

    /**
     * Only the head is inspected, because executeNextRequest always starts a send from the first
     * unfinished request.
     */
    private val executionInProgress: Boolean get() = requestsQueue.peek()?.status?.isExecuting ?: false

    /**
     * Example: with an empty queue, A is sent at once as a one-element batch. While A executes, B
     * and C are only queued; after A's response, executeNextRequest sends them together if both
     * allow batching.
     */
    fun execute(request: FrontendAsyncRequest) {
        application.assertIsDispatchThread()

        // Undo or redo code that starts a request during response handling is rejected here.
        require(!nestedRequestGuard) { "$request was triggered during another response" }

        requestsQueue.addLast(request)

        if (!executionInProgress) {
            doExecute(SmartList(request))
        } else {
            if (logger.isTraceEnabled) logger.trace("Queue $request to execute")
        }
    }

    /**
     * Every request must still be PENDING. Each is marked EXECUTING before its protocol model is
     * built, and all models go out in one fire call, so their responses are expected in the same
     * order.
     */
    private fun doExecute(requests: List<FrontendAsyncRequest>) {
        require(!executionInProgress) { "Can't execute next request before previous one is finished, previous: ${requestsQueue.peek()}" }

        val models = SmartList<RdRequest>()
        val isBatch = requests.size > 1

        for (request in requests) {
            if (logger.isTraceEnabled) logger.trace("Start executing $request " + (if (isBatch) "[batch size: ${requests.size}]" else ""))
            require(request.status == RequestStatus.PENDING) { "Unexpected status: ${request.status}" }
            request.status = RequestStatus.EXECUTING

            val model = request.createRdRequest()
            models.add(model)
        }

        protocolModel.requests.fire(models)
    }

    /**
     * Any throwable, including a failed require or check, is logged and followed by recovery,
     * which drops the whole queue.
     */
    private fun requestsCompleted(responses: List<RdResponse>) {
        try {
            // Checked inside the outer try, so a nested call also ends in recovery instead of
            // escaping to the caller.
            require(!nestedRequestGuard)

            try {
                nestedRequestGuard = true
                doRequestsCompleted(responses)
            } finally {
                nestedRequestGuard = false
            }
        } catch (t: Throwable) {
            logger.error(t)
            recoveryOpenedEditorStates()
        }
    }

    /**
     * Walks the responses and the queue in parallel from the head. A missing queued request or an
     * id mismatch throws, and requestsCompleted then recovers.
     */
    private fun doRequestsCompleted(responses: List<RdResponse>) {
        application.assertIsDispatchThread()

        val isBatchMode = responses.size > 1

        val reqIt = requestsQueue.iterator()
        val startTime = System.nanoTime()
        // Counts requests undone by patch responses earlier in this batch; redoneReqNum counts
        // those that were brought back.
        var undoneReqNum = 0
        var redoneReqNum = 0
        for (response in responses) {
            val requestId = response.requestId
            if (logger.isTraceEnabled) {
                logger.trace(">> response#$requestId")
            }

            val request = if (reqIt.hasNext()) reqIt.next() else error("executing request is null")

            require(request.id == requestId) { "Response is not corresponded request, expected id: ${request.id}, actual id: $requestId" }

            // Example: in batch [A, B], A's patch conflicts with B, which was already applied and
            // sent, so B is reverted and undone. Before B's own response is handled, B is redone
            // here, which restores its executing status or cancels it if the redo fails.
            if (undoneReqNum > 0 && request.status == RequestStatus.REVERTED_EXECUTING) {
                val redone = rollForwardRequest(request)
                if (redone) redoneReqNum++
            }

            // Past the roll-forward, a REVERTED_EXECUTING request here means it was reverted
            // without any earlier undo being counted in this batch, and this check rejects it.
            require(request.status == RequestStatus.EXECUTING || request.status == RequestStatus.CANCELLED_EXECUTING) {
                "Unexpected request status on complete: ${request.status}"
            }

            when (response) {
                is RdSuccessResponse -> handleSuccess(request)
                is RdPatchResponse -> undoneReqNum += handleBackendResult(request, response)
                is RdRetryResponse -> {
                    // A retry puts the request back to PENDING, which would leave a batch
                    // unfinished, so retries are only accepted when a single response arrived.
                    check(!isBatchMode) {"Retrying is not allowed during batch processing; request: $request"}
                    handleRetry(request, response)
                }
                is RdFailureResponse -> handleFailure(response, request)
                else -> error("Unexpected response type: ${response::class.simpleName}")
            }

            // In batch mode every handled request must have reached a completed status before the
            // next response is paired.
            check(!isBatchMode || request.status.isCompleted) {"Retrying is not allowed during batch processing; request: $request"}

            if (logger.isTraceEnabled) {
                logger.trace("<< response#$requestId")
            }
        }

        // Redoes requests that are still reverted after the loop, such as later queued ones that
        // no response in this batch reached.
        redoneReqNum += if (undoneReqNum > 0) rollForwardRevertedRequests() else 0

        if (logger.isTraceEnabled) {
            logger.trace("Responses number: ${responses.size}, processing time: ${(System.nanoTime() - startTime) / 1.0e6}, " +
                    "request queue size: ${requestsQueue.size}, " +
                    "undone requests: $undoneReqNum, " +
                    "redone requests: $redoneReqNum, " +
                    "cancelled requests: ${undoneReqNum - redoneReqNum}")
        }

        // Also resends a request that handleRetry set back to PENDING, since it is then the first
        // unfinished entry.
        executeNextRequest()
    }

    /**
     * Returns how many queued requests were undone. A request with an immediate result completes
     * without a rebase when its speculated patch equals the backend's, per the infix equals, where
     * two nulls compare equal. Any other request completes without a rebase when the backend sent
     * no patch.
     */
    private fun handleBackendResult(request: FrontendAsyncRequest, response: RdPatchResponse): Int {
        require(request.status == RequestStatus.EXECUTING) { "Unexpected status: ${request.status}" }

        val backendPatch = response.patch

        if (request is FrontendAsyncRequestWithImmediateResult) {

            val speculatedPatch = request.patch

            if (speculatedPatch equals backendPatch) {
                if (logger.isTraceEnabled) {
                    logger.trace("Client and backend patches are equal. Skipping rebase...")
                }
                // Versions are promoted only for a real backend patch; with two null patches
                // nothing changed.
                if (backendPatch != null) {
                    backendPatch.promoteLastKnownDocumentVersions(documentHost)
                }
                request.status = RequestStatus.COMPLETED
                return 0
            }
        } else {
            if (backendPatch == null) {
                if (logger.isTraceEnabled) {
                    logger.trace("Empty patch. Skipping rebase...")
                }
                request.status = RequestStatus.COMPLETED
                return 0
            }
        }

        // The backend patch is used when present. Otherwise only an immediate-result request can
        // reach this point, since any other request returned above. Its patch is non-null here,
        // because two nulls would have compared equal.
        val patch = backendPatch ?: run {
            require(request is FrontendAsyncRequestWithImmediateResult)
            request.patch!!
        }

        val undoneReqNum = rollbackConflictingRequests(patch)

        request.status = RequestStatus.COMPLETED
        // Nothing is applied when the rebase used the request's own speculated patch.
        if (backendPatch != null) {
            applyBackendPatch(backendPatch, project)
        }

        return undoneReqNum
    }

    /**
     * EXECUTING becomes COMPLETED, and CANCELLED_EXECUTING becomes CANCELLED_COMPLETED.
     */
    private fun handleSuccess(request: FrontendAsyncRequest) {
        if (logger.isTraceEnabled) {
            logger.trace("Successfully finished $request")
        }
        require(request.status.isExecuting) { "Unexpected status: ${request.status}" }

        request.status = if (request.status == RequestStatus.EXECUTING) RequestStatus.COMPLETED else RequestStatus.CANCELLED_COMPLETED
    }

    /**
     * Only a request still in EXECUTING is undone; any other status is just marked
     * CANCELLED_COMPLETED.
     */
    private fun handleFailure(response: RdFailureResponse, request: FrontendAsyncRequest) {
        logger.error("Can't execute $request, reason: ${response.message}")
        if (request.status == RequestStatus.EXECUTING) {
            request.undo()
        }
        request.status = RequestStatus.CANCELLED_COMPLETED
    }

    /**
     * A cancelled request is finished without resending. Otherwise the counter grows: with
     * maxRetryTrials = 1, the first retry response resets the request to PENDING for resending,
     * and the second (counter 2) gives up.
     */
    private fun handleRetry(request: FrontendAsyncRequest, response: RdRetryResponse) {
        if (request.status == RequestStatus.CANCELLED_EXECUTING) {
            if (logger.isTraceEnabled) {
                logger.trace("Cannot re-try $request")
            }
            request.status = RequestStatus.CANCELLED_COMPLETED
            return
        }

        request.retryCounter++
        if (request.retryCounter <= maxRetryTrials) {
            if (logger.isTraceEnabled) {
                logger.trace("Re-trying $request at ${request.retryCounter} time, reason: ${response.message}")
            }
            request.status = RequestStatus.PENDING
        } else {
            if (logger.isTraceEnabled) {
                logger.trace("Retry trials exceeded max limit (1)")
            }
            // Without a speculated patch there is nothing to rebase against, so the request is
            // simply undone and cancelled.
            if (request !is FrontendAsyncRequestWithImmediateResult || request.patch == null) {
                request.undo()
                request.status = RequestStatus.CANCELLED_COMPLETED
                return
            }

            // The speculated patch is non-null here, because the null case returned above.
            val patch = request.patch!!

            // Queued requests conflicting with the speculated patch are undone, this one is
            // cancelled, and the rest are redone.
            val undoneReqNum = rollbackConflictingRequests(patch)

            request.status = RequestStatus.CANCELLED_COMPLETED

            val redoneReqNum = rollForwardRevertedRequests()

            if (logger.isTraceEnabled) {
                logger.trace("Cancelling request was done; " +
                        "request queue size: ${requestsQueue.size}, " +
                        "undone requests: $undoneReqNum, " +
                        "redone requests: $redoneReqNum, " +
                        "cancelled requests: ${undoneReqNum - redoneReqNum}.")
            }
        }
    }

    /**
     * Completed requests are dropped from the front. Then the first unfinished request is taken,
     * followed by further batchable ones, up to maxBatchSize. Example: [done X, A(batchable),
     * B(batchable), C(not)] removes X and sends [A, B]; C waits. A non-batchable request at the
     * head is sent alone.
     */
    private fun executeNextRequest() {
        val iterator = requestsQueue.iterator()
        val nextRequests = SmartList<FrontendAsyncRequest>()
        while (iterator.hasNext()) {
            val nextRequest = iterator.next()
            val status = nextRequest.status
            if (status.isCompleted) {
                iterator.remove()
                continue
            }

            // A non-batchable request after a batchable one ends the batch, because it may only
            // join an empty list.
            if (nextRequest.isBatchingAllowed || nextRequests.isEmpty()) {
                nextRequests.add(nextRequest)
                if (!nextRequest.isBatchingAllowed) break //0 or 1 requests could be batched
                if (nextRequests.size == maxBatchSize) break
            } else break
        }

        // Nothing is left to send, so executionInProgress becomes false and the next execute call
        // sends immediately.
        if (nextRequests.isEmpty()) return

        doExecute(nextRequests)
    }

    /**
     * Same guard and recovery as requestsCompleted, for patches the backend pushes on its own.
     */
    private fun backendChanged(patch: RdPatch) {
        try {
            require(!nestedRequestGuard)

            try {
                nestedRequestGuard = true
                doBackendChanged(patch)
            } finally {
                nestedRequestGuard = false
            }
        } catch (t: Throwable) {
            logger.error(t)
            recoveryOpenedEditorStates()
        }
    }

    /**
     * Order matters. Conflicting requests are undone first, so the expected-version check in
     * applyBackendPatch runs against the document without them; the survivors are then redone on
     * top of the patched text.
     */
    private fun doBackendChanged(patch: RdPatch) {
        if (logger.isTraceEnabled) {
            logger.trace(">> applying backend changes")
        }
        val startTime = System.nanoTime()

        val undoneReqNum = rollbackConflictingRequests(patch)

        applyBackendPatch(patch, project)

        val redoneReqNum = rollForwardRevertedRequests()

        if (logger.isTraceEnabled) {
            logger.trace("<< applying backend changes; time: ${(System.nanoTime() - startTime) / 1.0e6}, " +
                    "request queue size: ${requestsQueue.size}, " +
                    "undone requests: $undoneReqNum, " +
                    "redone requests: $redoneReqNum, " +
                    "cancelled requests: ${undoneReqNum - redoneReqNum}.")
        }
    }

    /**
     * Walks newest to oldest, so each undo runs on the state its own request left behind.
     * Cancelled-executing, reverted and completed requests are skipped, and anything else must be
     * PENDING or EXECUTING. Each conflicting request is moved to its reverted status and then
     * undone.
     */
    private fun rollbackConflictingRequests(patch: RdPatch): Int {
        val backIt = requestsQueue.descendingIterator()
        var undoneReqNum = 0
        while (backIt.hasNext()) {
            val request = backIt.next()

            if (request.status == RequestStatus.CANCELLED_EXECUTING || request.status.isReverted || request.status.isCompleted) {
                continue
            }
            require(request.status == RequestStatus.PENDING || request.status == RequestStatus.EXECUTING) { "Unexpected status: ${request.status}" }

            if (request.conflictWith(patch)) {
                if (logger.isTraceEnabled) {
                    logger.trace("undoing $request")
                }

                request.status = request.status.revert()
                request.undo()

                if (logger.isTraceEnabled) {
                    logger.trace("$request was undone")
                }

                undoneReqNum++
            }
        }
        return undoneReqNum
    }

    //return false if request was cancelled
    private fun rollForwardRequest(request: FrontendAsyncRequest): Boolean {
        request.status = request.status.undoRevert()

        if (logger.isTraceEnabled) {
            logger.trace("redoing $request")
        }
        if (!request.redo()) {
            if (logger.isTraceEnabled) {
                logger.trace("$request was cancelled")
            }
            request.status = request.status.cancel()
            return false
        }

        if (logger.isTraceEnabled) {
            logger.trace("$request was redone")
        }

        return true
    }

    /**
     * Walks oldest to newest so that redos replay in their original order.
     */
    private fun rollForwardRevertedRequests(): Int {
        val iterator = requestsQueue.iterator()
        var redoneReqNum = 0
        while (iterator.hasNext()) {
            val request = iterator.next()

            if (!request.status.isReverted) {
                continue
            }

            val redone = rollForwardRequest(request)
            if (redone) redoneReqNum++

            if (request.status == RequestStatus.CANCELLED_PENDING) {
                // A request cancelled while still pending was never sent, so it can leave the
                // queue. Any other cancelled request stays queued, so a request whose response is
                // still due keeps its place for the id check in doRequestsCompleted.
                iterator.remove()
            }
        }
        return redoneReqNum
    }

    /**
     * A version mismatch before or after throws, which the handlers turn into recovery. The
     * caret-shift flag is set on the listed editors only for the duration of the changes and is
     * cleared in finally, even when a change throws. Feature requests run last, after the versions
     * are promoted.
     */
    private fun applyBackendPatch(patch: RdPatch, project: Project) {
        check(patch.checkExpectedVersions(documentHost, editorHost)) { "Not matched versions before applying patch" }

        try {
            if (patch.disableCaretShiftOnWhitespace) {
                for (editorId in patch.expectedEditorIds) {
                    editorHost.tryGetEditor(editorId)?.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true)
                }
            }

            for (change in patch.changes) {
                when (change) {
                    is RdDocumentChange -> {
                        // A reset first moves the synchronizer's version so that this change lands
                        // on the version the patch lists as updated.
                        if (change.modificationKind == RdTextModificationKind.Reset) {
                            setRealInitialVersion(change.documentId, patch)
                        }
                        change.applyTo(documentHost)
                    }

                    is RdSelectionChange -> change.applyTo(editorHost)
                    is RdCaretChange -> change.applyTo(editorHost)
                    is RdScrollingRequest -> change.applyTo(editorHost)
                    is RdClipboardChange -> clipboardSynchronizer.applyChange(change)
                    else -> logger.error("Unexpected change type from client: ${change::class.simpleName}")
                }
            }
        } finally {
            if (patch.disableCaretShiftOnWhitespace) {
                for (editorId in patch.expectedEditorIds) {
                    editorHost.tryGetEditor(editorId)?.putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null)
                }
            }
        }

        check(patch.checkUpdatedVersions(documentHost, editorHost)) { "Not matched versions after applying patch" }

        patch.promoteLastKnownDocumentVersions(documentHost)

        // A null feature list is treated as empty.
        val uiRequests = patch.features ?: emptyList()
        for (request in uiRequests) {
            when (request) {
                is RdLiveTemplateExpansion -> {
                    // getComponent returning null means the component is not registered; this
                    // throws.
                    val liveTemplateHost: FrontendLiveTemplateHost = project.getComponent(FrontendLiveTemplateHost::class.java)
                        ?: throw IllegalStateException("Component ${FrontendLiveTemplateHost::class.java} not found in container $project")
                    liveTemplateHost.executeTemplate(request.template, IdeBackend.getInstance(project))
                }
                else -> {
                    logger.error("Unexpected feature request type from client: ${request::class.simpleName}")
                }
            }
        }

    }

    /**
     * The document's position in updatedDocIds is also used to index expectedDocVersions, so both
     * lists must share that order. If the id is absent, indexOf gives -1 and the list access
     * throws.
     */
    private fun setRealInitialVersion(documentId: EditableEntityId, patch: RdPatch) {
        val synchronizer = documentHost.tryGetSynchronizer(documentId)!!
        val i = patch.updatedDocIds.indexOf(documentId)
        val expectedVersion = patch.expectedDocVersions[i]
        val updatedVersion = patch.updatedDocVersions[i]

        // For a version that steps by one: expected 5 and updated 6 leaves the synchronizer alone,
        // while expected 5 and updated 9 resets it to 8.
        if (expectedVersion.increment() != updatedVersion) {
            val version = updatedVersion.decrement()
            synchronizer.resetVersion(version)
        }
    }

    /**
     * For each updated document, the synchronizer's current version is recorded as last known in
     * its log and reported to the backend. The clipboard version is promoted only when the patch
     * carries one.
     */
    private fun RdPatch.promoteLastKnownDocumentVersions(documentHost: FrontendDocumentHost) {
        for (id in updatedDocIds) {
            // The unchecked cast throws when the synchronizer is missing or of another type;
            // inside the handlers that leads to recovery.
            val documentSynchronizer = documentHost.tryGetSynchronizer(id) as ProtocolDocumentSynchronizer
            val version = documentSynchronizer.version
            if (logger.isTraceEnabled) {
                logger.trace("Promote last known document version; version: ${version.value}, document: $id")
            }
            documentSynchronizer.documentLog.updateLastKnownVersion(version)
            protocolModel.lastDocumentVersion.fire(LastDocumentVersion(id, version))
        }

        updatedClipboardVersion?.run {
            FrontendCopyPasteManager.getFrontendInstance().updateLastKnownVersion(this)
        }
    }

    /**
     * The queue is dropped without undoing anything. The states of all open editors are requested
     * from the backend, blocking the caller under a modal progress that cannot be cancelled.
     * Without a result, error() throws out of the handler's catch block.
     */
    private fun recoveryOpenedEditorStates() {
        if (logger.isDebugEnabled) {
            logger.debug(">> Star recovering editor states after exception...")
        }

        requestsQueue.clear()

        val ids = editorHost.openedEditors.keys.toList()
        // The task's lifetime ends when Lifetime.using returns, whether or not the backend
        // answered.
        val action = ThrowableComputable<RdPatch?, RuntimeException> {
            Lifetime.using { lt ->
                val future = protocolModel.getEditorStates
                    .start(lt, ids, SynchronousScheduler)
                    .result
                // wait up to 30 seconds for the backend to answer
                SpinWait.spinUntil(30000L) { future.hasValue }

                // valueOrNull is null after the 30-second timeout, which falls through to else.
                when (val value = future.valueOrNull) {
                    is RdTaskResult.Success -> value.value
                    is RdTaskResult.Cancelled -> {
                        logger.error("Recovering task was cancelled")
                        null
                    }
                    is RdTaskResult.Fault -> {
                        logger.error(value.error)
                        null
                    }
                    else -> {
                        logger.error("Recovering task was cancelled by timeout")
                        null
                    }
                }
            }
        }

        val progressManager = ProgressManager.getInstance()
        val prioritizedAction = ThrowableComputable<RdPatch?, RuntimeException> {
            progressManager.computePrioritized(action)
        }

        val patch = progressManager.runProcessWithProgressSynchronously(prioritizedAction, "Recovering editor states...", false, project)
        if (patch != null) {
            // The versions are reset to what the patch expects, so that the version check in
            // applyBackendPatch passes. Documents or editors without a synchronizer are skipped.
            for ((i, docId) in patch.expectedDocIds.withIndex()) {
                val version = patch.expectedDocVersions[i]
                documentHost.tryGetSynchronizer(docId)?.resetVersion(version)
            }
            for ((i, editorId) in patch.expectedEditorIds.withIndex()) {
                val version = patch.expectedEditorVersions[i]
                editorHost.tryGetSynchronizer(editorId)?.resetVersion(version)
            }
            applyBackendPatch(patch, project)

            if (logger.isDebugEnabled) {
                logger.debug("<< End recovering editor states")
            }

            return
        }

        error("Recovering was failed")
    }

    companion object {
        /**
         * Throws when the component is not registered for the project.
         */
        fun getInstance(project: Project): FrontendAsyncRequestExecutor {
            return project.getComponent(FrontendAsyncRequestExecutor::class.java)
                ?: throw IllegalStateException("Component ${FrontendAsyncRequestExecutor::class.java} not found in container $project")
        }
    }
}

/**
 * Shared by the class and all top-level functions below.
 */
internal val logger = Logger.getInstance(FrontendAsyncRequestExecutor::class.java)

/** Max number of request retries */
internal const val maxRetryTrials = 1


/** Batch can't contain more patches than [maxBatchSize] */
internal const val maxBatchSize = 10

/**
 * Compares the patch's pre-change versions with the current document, editor and clipboard state.
 */
internal fun RdPatch.checkExpectedVersions(
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  return checkVersions(
    expectedDocIds,
    expectedDocVersions,
    expectedEditorIds,
    expectedEditorVersions,
    expectedClipboardVersion,
    documentHost,
    editorHost
  )
}

/**
 * Compares the patch's post-change versions with the current state after the changes are applied.
 */
internal fun RdPatch.checkUpdatedVersions(
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  return checkVersions(
    updatedDocIds,
    updatedDocVersions,
    updatedEditorIds,
    updatedEditorVersions,
    updatedClipboardVersion,
    documentHost,
    editorHost
  )
}

/**
 * Ids and versions are paired by index; a versions list shorter than its ids list throws. Returns
 * false on the first missing synchronizer (without logging) or the first mismatch (with an error
 * log). Example: ids [a, b] with versions [3, 4], where b is at 5, logs b and returns false. The
 * clipboard is compared only when a version is given.
 */
private fun checkVersions(
  docIds: List<EditableEntityId>,
  expectedDocVersions: List<RdDocumentVersion>,
  editorIds: List<TextControlId>,
  expectedEditorVersions: List<RdEditorVersion>,
  expectedClipboardVersion: Int?,
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  var i = 0
  for (docId in docIds) {
    val actualVersion = documentHost.tryGetSynchronizer(docId)?.version ?: return false
    val expectedVersion = expectedDocVersions[i]
    if (actualVersion != expectedVersion) {
      logger.error("Not matched versions for $docId documentId, actual: $actualVersion, expected: $expectedVersion")
      return false
    }
    i++
  }

  i = 0
  for (editorId in editorIds) {
    val actualVersion = editorHost.tryGetSynchronizer(editorId)?.version ?: return false
    val expectedVersion = expectedEditorVersions[i]
    if (actualVersion != expectedVersion) {
      logger.error("Not matched versions for $editorId editorId, actual: $actualVersion, expected: $expectedVersion")
      return false
    }
    i++
  }

  expectedClipboardVersion?.let {
    val actualClipboardVersion = FrontendCopyPasteManager.getFrontendInstance().version
    if (it != actualClipboardVersion) {
      logger.error("Not matched versions for clipboard, actual: ${FrontendCopyPasteManager.getFrontendInstance().version}, expected: $it")
      return false
    }
  }

  return true
}


/**
 * Infix helper used by handleBackendResult to decide whether a rebase can be skipped. Null on one
 * side only makes the first comparison fail.
 */
internal infix fun RdPatch?.equals(that: RdPatch?): Boolean {
  // Everything but the steps must be equal; two nulls compare equal.
  if (this?.copy(changes = emptyList()) != that?.copy(changes = emptyList())) return false

  // transparent steps are left out of the comparison
  val thisSteps = this?.changes?.filter { it !is RdTransparentStep }
  val thatSteps = that?.changes?.filter { it !is RdTransparentStep }
  // List equality is element-wise, so the remaining changes must also appear in the same order.
  return thisSteps == thatSteps
}

/**
 * Runs block with the caret-shift flag set on each existing expected editor and clears it in
 * finally, even if block throws. Being inline, block may return from the caller.
 */
internal inline fun FrontendTextControlHost.setEditorSettings(patch: RdPatch, block: () -> Unit) {
  try {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId ->
        tryGetEditor(editorId)?.apply {
          putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true)
        }
      }
    }
    block.invoke()
  }
  finally {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId ->
        tryGetEditor(editorId)?.apply {
          putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null)
        }
      }
    }
  }
}
