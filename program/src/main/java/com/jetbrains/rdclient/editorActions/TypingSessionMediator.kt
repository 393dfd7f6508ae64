/*
 * Coordinates one typing session in which local edits go to the backend as operations, while the
 * document and editor synchronizers keep local and remote changes apart. Operations are sent
 * through sendOperation, or queued while the suppressor is active and sent later by
 * flushQueuedOperations. When the backend acks the latest timestamp, commitRemoteVersion diffs the
 * composed remote and local changes against the text captured at session start and applies the
 * remote result. Any caret, selection or document event outside allowModifications closes the
 * session and keeps only the local version. Each normal finish fires sessionFinishedSignal and
 * terminates the session lifetime, which drops the subscriptions made in init.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.use
import com.intellij.util.text.CharArrayUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.FrontendEditorSynchronizer
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.editors.applyTo
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.Operation
import com.jetbrains.rider.model.SelectionRange
import com.jetbrains.rider.model.TypedKey
import com.jetbrains.rider.model.TypingSessionState

/**
 * Class used to mediate a fastType or readonly session between [FrontendDocumentSynchronizer] and [FrontendEditorSynchronizer].
 */
class TypingSessionMediator(
    private val logger: Logger,
    private val sessionState: TypingSessionState,
    val editor: Editor,
    private val editorSynchronizer: FrontendEditorSynchronizer,
    private val documentSynchronizer: FrontendDocumentSynchronizer,
    private val suppressor: Suppressor,
    val backend: IdeBackend
) : DocumentListener, CaretListener, SelectionListener {
    companion object {
        /**
         * One counter for every mediator in the process, so a later operation from any session
         * makes earlier acks stale.
         */
        private var timestamp = 0

        fun nextTimestamp(): Int = ++timestamp
    }

    /**
     * Nested under Eternal, so the session ends only when this definition is terminated. The
     * lifetime getter reads this field, so it must stay declared above the two startTypingSession
     * calls.
     */
    private val sessionLifetimeDefinition = Lifetime.Eternal.createNested()
    private val editorTypingSession = editorSynchronizer.startTypingSession(lifetime)
    private val documentTypingSession = documentSynchronizer.startTypingSession(lifetime)

    /**
     * Filled by the onRemoteChange and onLocalChange subscriptions in init, and diffed together at
     * commit time.
     */
    private val remoteComposedChanges = TextModificationMap()
    private val localComposedChanges = TextModificationMap()

    /**
     * Counts the timestamps handed out. On the second one, isSingleOperation becomes false and the
     * fair merge lifetime is terminated, so FairMergeStrategy serves only single-operation
     * sessions.
     */
    private var operationNumber = 0
    private var isSingleOperation = true
    private val fairMergeStrategyDef = lifetime.createNested()
    private val fairMergeStrategy = FairMergeStrategy(fairMergeStrategyDef, editor, backend, documentTypingSession, editorTypingSession)

    /**
     * Snapshot of the text at session start, used as the base for TextModificationMapsDiff.build.
     */
    private val initialText = CharArrayUtil.createImmutableCharSequence(editor.document.immutableCharSequence)
    /**
     * The latest selections reported by the editor typing session. At commit, a remote selection
     * that differs from the local one is applied even when the text diff is empty.
     */
    internal var lastRemoteSelection: SelectionRange? = null
    private var lastLocalSelection: SelectionRange? = null

    /**
     * True only between startAllowModifications and endAllowModifications. While it is set, the
     * listener callbacks ignore events instead of closing the session.
     */
    private var expectedChange = false
    /**
     * Holds operations that arrive while the suppressor is active. It must be empty by the time
     * the latest ack arrives.
     */
    private val queuedOperations = mutableListOf<Operation>()

    val lifetime: Lifetime
        get() = sessionLifetimeDefinition.lifetime

    val id: Int
        get() = sessionState.id

    internal val sessionFinishedSignal = Signal<CommitResult>()

    /**
     * Execute [block]; if it fails, restore the document text and caret offset, finish the session
     * and request recovery of editor synchronization.
     */
    private inline fun withEditorRepairing(block: () -> Unit) {
        // Captured before block runs, so a failure can put the document and primary caret back as
        // they were.
        val textToRepair = editor.document.immutableCharSequence
        val caretOffsetToRepair = editor.caretModel.primaryCaret.offset

        try {
            block()
        } catch (t: Throwable) {
            logger.error("Repairing the document state... Please submit exception.", t)

            // Runs inside allowModifications because setText and the caret move would otherwise
            // fire the listeners and close the session while it is being repaired.
            allowModifications().use {
                ApplicationManager.getApplication().runWriteAction(Runnable {
                    editor.document.setText(textToRepair)
                })
                if (!editor.isDisposed) {
                    editor.caretModel.moveToOffset(caretOffsetToRepair)
                }
            }

            // Finish invalid session and attempt to recover synchronization.
            if (sessionLifetimeDefinition.isAlive) {
                sessionLifetimeDefinition.terminate()
            }

            if (editor.isDisposed) return

            // Recovery needs a document id; an editor without a text control id is left as
            // restored.
            val textControlId = editor.getTextControlId()
            val documentId = textControlId?.documentId ?: return

            FrontendEditorSynchronizer.recoverEditorsSynchronization(documentId, backend.project)
        }
    }

    private inline fun withPreserveCaretPosition(block: () -> Unit) {
        // Sets this user data only for the duration of block, and clears it in finally even when
        // block throws.
        val key = EditorImpl.DISABLE_CARET_POSITION_KEEPING
        try {
            editor.putUserData(key, true)
            block()
        } finally {
            editor.putUserData(key, null)
        }
    }

    // Commit remote version of the document.
    private fun commitRemoteVersion() {
        // Applies the range pairs one by one, in list order, to the live document.
        val applyDiff = { diff: List<RangePair> ->
            val document = editor.document

            withPreserveCaretPosition {
                diff.forEach {
                    it.applyChange(document)
                }
            }
        }

        val applySelection = {
            val sel = lastRemoteSelection
            if (sel != null) {
                applyTo(sel, editor)
            }

            EditorModificationUtil.scrollToCaret(editor)
        }

        logger.trace("Committing remote version.")
        // require throws IllegalArgumentException, which the caller's withEditorRepairing catches
        // to restore the editor.
        require(!editor.isDisposed) { "editor is disposed" }

        // Recovery requests raised during the commit are collected in this cookie and checked once
        // all modifications are done.
        val recoveringCookie = documentSynchronizer.accumulateRecoverRequests()
        recoveringCookie.use {
            allowModifications().use {
                val diff = TextModificationMapsDiff.build(remoteComposedChanges, localComposedChanges, initialText)

                // The start and finish calls bracket every branch, including the one that changes
                // nothing.
                documentTypingSession.startCommitRemoteVersion()
                editorTypingSession.startCommitRemoteVersion()

                when {
                    // Example: an empty diff with lastRemoteSelection at 4..4 and
                    // lastLocalSelection at 7..7 takes the selection-only branch. An empty diff
                    // with equal or null remote selections applies nothing.
                    diff.isNotEmpty() || (lastRemoteSelection != null && lastLocalSelection != lastRemoteSelection) -> {
                        if (diff.isNotEmpty()) {
                            // With exactly one operation, FairMergeStrategy merges the result.
                            // Otherwise the whole diff and the remote selection are applied in one
                            // write action.
                            if (isSingleOperation)
                                fairMergeStrategy.merge()
                            else {
                                runWriteAction {
                                    CommandProcessor.getInstance().runUndoTransparentAction {
                                        applyDiff(diff)
                                        applySelection()
                                    }
                                }
                            }
                        } else {
                            CommandProcessor.getInstance().runUndoTransparentAction(applySelection)
                        }
                    }
                }

                documentTypingSession.finishCommitRemoteVersion()
                editorTypingSession.finishCommitRemoteVersion()
            }
        }

        // If document history is corrupted, we should enforce synchronization state
        if (recoveringCookie.hasRequests) {
            sessionFinishedSignal.fire(CommitResult.Rolledback)
            error("corrupted document state")
        }

        sessionFinishedSignal.fire(CommitResult.Commited)
        sessionLifetimeDefinition.terminate()
    }

    /**
     * Example: operations stamped 5 and 6 are sent. The ack for 5 is ignored because timestamp is
     * 6; only the ack for 6 commits.
     */
    private fun receiveOperationAck(remoteTimestamp: Int) {
        // If operation for which client gets ack was not the latest (i.e. more operations were registered), do nothing.
        val localTimestamp = timestamp
        if (localTimestamp != remoteTimestamp) {
            if (logger.isTraceEnabled)
                logger.trace("localTimestamp ($localTimestamp) != remoteTimestamp ($remoteTimestamp)")
            return
        }

        // By the time the latest operation is acked, nothing should still be queued here or in
        // either synchronizer.
        assertEmptyQueue()
        documentSynchronizer.assertEmptyChangesQueue()
        editorSynchronizer.assertEmptyChangesQueue()

        withEditorRepairing {
            commitRemoteVersion()
        }
    }

    private fun assertEmptyQueue() {
        logger.assertTrue(queuedOperations.isEmpty(), "queuedOperations.isEmpty()")
    }

    // Commit only local version.
    private fun commitLocalVersion() {
        logger.trace("Committing local version.")

        // Tells the backend to roll back, then has both synchronizers discard the remote version
        // before the session ends.
        sessionState.rollback.fire()
        documentTypingSession.rollbackRemoteVersion()
        editorTypingSession.rollbackRemoteVersion()
        sessionLifetimeDefinition.terminate()
        sessionFinishedSignal.fire(CommitResult.Rolledback)
    }

    fun close(reason: String) {
        // Makes repeated closes harmless once the lifetime has been terminated by either commit
        // path.
        if (!lifetime.isAlive) return

        if (logger.isTraceEnabled) {
            logger.trace("Closing typing session... |$reason|")
        }
        commitLocalVersion()
    }

    /**
     * Any caret, selection or document change that is not expected closes the session and commits the local version.
     */
    override fun caretPositionChanged(event: CaretEvent) {
        // Caret could be moved during typing remote version.
        if (expectedChange) return

        close("caretPositionChanged event")
    }

    override fun caretAdded(event: CaretEvent) {
        if (expectedChange) return

        close("caretAdded event")
    }

    override fun caretRemoved(event: CaretEvent) {
        if (expectedChange) return

        close("caretRemoved event")
    }

    override fun selectionChanged(e: SelectionEvent) {
        if (expectedChange) return

        close("selectionChanged event")
    }

    /**
     * Document edits made by the commit and repair paths run inside allowModifications, so only
     * other edits reach close.
     */
    override fun beforeDocumentChange(event: DocumentEvent) {
        if (expectedChange) return

        close("beforeDocumentChange event")
    }

    fun startAllowModifications() {
        // Enforces strict alternation: a nested startAllowModifications fails the require with
        // IllegalArgumentException.
        require(!expectedChange)
        expectedChange = true
    }

    fun endAllowModifications() {
        require(expectedChange)
        expectedChange = false
    }

    /** Call when applying operations from backend to prevent session from closing on these commands */
    fun allowModifications() = Disposable {
        endAllowModifications()
    }.also { startAllowModifications() }

    fun getNextOperationTimestamp(): Int {
        // Example: the first call leaves isSingleOperation true; the second switches it off and
        // ends the fair merge. Later calls change only the counter.
        if (++operationNumber == 2) {
            isSingleOperation = false
            fairMergeStrategyDef.terminate()
        }
        return nextTimestamp()
    }

    fun sendOperation(operation: Operation) {
        // While suppressed, the operation is kept locally instead of being fired to the backend.
        if (suppressor.shouldSuppress()) {
            if (logger.isTraceEnabled) {
                logger.trace("Queueing operation: ${operation.printToString()}.")
            }
            queuedOperations.add(operation)
            return
        }

        if (logger.isTraceEnabled) {
            logger.trace("Sending operation: ${operation.printToString()}.")
        }
        sessionState.execute.fire(operation)
    }

    /**
     * Set by beforeWritableOperation and never reset by this class.
     */
    var hasWritableTypingAssist = false
        private set

    fun beforeWritableOperation() {
        hasWritableTypingAssist = true
    }

    fun sendReadonlyTypedKey(typedKey: TypedKey) {
        if (logger.isTraceEnabled) {
            logger.trace("Sending readonly typed key: ${typedKey.printToString()}.")
        }
        sessionState.executeReadonlyTypeAssist.fire(typedKey)
    }

    fun flushQueuedOperations() {
        if (logger.isTraceEnabled) {
            logger.trace("Flushing queued operations (${queuedOperations.size})...")
        }
        // Sends the queued operations in the order they were queued, then empties the queue.
        queuedOperations.forEach {
            sessionState.execute.fire(it)
        }
        queuedOperations.clear()
    }

    init {
        // The subscriptions are bound to the session lifetime, so they stop as soon as either
        // commit path terminates it.
        documentTypingSession.onRemoteChange.advise(lifetime) { remoteComposedChanges.add(it.toTextChange()) }
        documentTypingSession.onLocalChange.advise(lifetime) { localComposedChanges.add(it.toTextChange()) }

        editorTypingSession.onRemoteChange.advise(lifetime) { lastRemoteSelection = it }
        editorTypingSession.onLocalChange.advise(lifetime) { lastLocalSelection = it }

        sessionState.ack.advise(lifetime, ::receiveOperationAck)
        // A close from the backend takes the same path as an unexpected local event and keeps the
        // local version.
        sessionState.close.advise(lifetime) { close("backend error") }
    }
}
