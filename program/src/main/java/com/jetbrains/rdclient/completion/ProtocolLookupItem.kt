/*
 * Implements a completion lookup item whose insertion is carried out by the backend through an rd
 * call, with handleInsert as the entry point. doBackendInsertion picks one of two paths. The async
 * path runs inside a typing session, may insert a guessed text right away and then starts the
 * call. The sync path blocks on the call, records the document edits it causes and replays them at
 * every other caret. The boolean these paths return tells handleInsert whether the completion char
 * still has to be handled locally. A companion counter shared by all instances supplies undo group
 * ids.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.ide.DataManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.Result
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ThrowableRunnable
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.editorActions.TypingSessions
import com.jetbrains.rdclient.editors.createSelectionRange
import com.jetbrains.rdclient.editors.getPsiFile
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.template.FrontendLiveTemplateHost
import com.jetbrains.rdclient.util.idea.collectDocumentChanges
import com.jetbrains.rdclient.util.idea.executeAction
import com.jetbrains.rdclient.util.idea.hasMultipleEditPoints
import com.jetbrains.rider.model.CompleteData
import com.jetbrains.rider.model.CompletionItem

/**
 * completeItem is the rd call that performs the insertion, and sessionLifetime must still be alive
 * whenever it is started.
 */
open class ProtocolLookupItem(backend: IdeBackend,
                              completionItem: CompletionItem,
                              val completeItem: IRdCall<CompleteData, Boolean>,
                              sessionLifetime: Lifetime) : ProtocolLookupItemBase(backend, completionItem, sessionLifetime) {

    /**
     * Subclasses may override this; by default it is the backend item's own flag.
     */
    open val isWorthShowingInAutoPopup: Boolean
        get() = completionItem.worthShowingInAutoPopup

    /**
     * Returns whether handleInsert should still act on the completion char itself. Multiple edit
     * points combined with an active typing session are logged as an error, the session is
     * force-closed and false is returned, so nothing is inserted.
     */
    private fun doBackendInsertion(completionChar: Char, editor: Editor): Boolean {
        val typingSessionEnabled = TypingSessions.isEnabled
        val hasMultipleEditPoints = editor.hasMultipleEditPoints()

        if (hasMultipleEditPoints) {
            val typingSessions = TypingSessions.getInstance(project)
            if (typingSessions.hasActiveSession()) {
                logger.error("There are multiple edit points, but typing session doesn't support this mode.")
                typingSessions.forceCloseActiveSession("multiple edit points is not supported")
                return false
            }
        }

        // The async path is only taken when typing sessions are enabled and there is a single edit
        // point; every other case goes through the blocking sync path.
        return if (typingSessionEnabled && !hasMultipleEditPoints) {
            asyncBackendInsertion(completionChar, editor)
        }
        else {
            syncBackendInsertion(completionChar, editor)
        }
    }

    /**
     * Returns true only when the completion char is '\r', because then the backend typing assist
     * is not asked to handle the char and handleInsert runs Complete Statement instead.
     */
    protected open fun asyncBackendInsertion(completionChar: Char, editor: Editor) : Boolean {
        require(!editor.hasMultipleEditPoints())  { "Async complete item doesn't support multiple edit points yet" }
        val completionHost = FrontendCompletionHost.getInstance(project)
        completionHost.beforeCompletionItemInserted(backend)
        val psiFile = editor.getPsiFile() ?: error("cannot get psi file when completing item $displayName")
        val text = guessPastedText(completionChar)

        val typingSessions = TypingSessions.getInstance(project)

        // '\r' is the only char that is not handed to the backend typing assist.
        val callTypingAssistOnBackend = completionChar != '\r'

        // This is checked before any editor change, so a dead session fails without touching the
        // document.
        require(sessionLifetime.isAlive) { "Executing $this with terminated lifetime" }

        completionHost.completeItemCookie.use {
            val syncItem = !completionItem.asyncBehaviorAllowed

            // The timestamp comes from the session and travels with CompleteData.
            typingSessions.executeUnderSessionWithNextTimestamp { timestamp ->
                if (logger.isTraceEnabled)
                    logger.trace("Start preemptive handleInsert. Completion char: '$completionChar'. Id: ${completionItem.id} ShortName: ${completionItem.shortText}")

                // Only items that allow async behavior get the speculative local insert; sync
                // items leave all edits to the backend and are waited for below.
                if (!syncItem) {
                    insertPlainCompletionString(completionChar, text, editor, psiFile, completionHost, nextGroupId())
                }

                val data = CompleteData(completionItem, completionChar, timestamp, callTypingAssistOnBackend)

                // start async behavior
                completeItem.start(data)
            }

            // sync items and chars not handled by the backend typing assist have to wait until the session ends
            val waitForCompleting = syncItem || (!callTypingAssistOnBackend)

            // For sync items, live templates are suppressed on def.lifetime while waiting. The
            // finally block ends that suppression even if the wait throws.
            if (waitForCompleting) {
                val def = LifetimeDefinition()
                try {
                    if (syncItem) {
                        FrontendLiveTemplateHost.getInstance(project).suppressor.suppress(def.lifetime)
                    }
                    typingSessions.waitForSessionTermination("Complete sync item")
                }
                finally {
                    def.terminate()
                }
            }
        }

        return !callTypingAssistOnBackend
    }

    /**
     * A backend-supplied speculativeInsert is used unchanged. Otherwise the greedy "<.+>"
     * collapses generics from the first '<' to the last '>', so "Dictionary<string, int>" becomes
     * "Dictionary<>" and "A<B>.C<D>" becomes "A<>". Then a non-special completion char is
     * appended, so "Foo" with ';' gives "Foo;".
     */
    protected fun guessPastedText(completionChar: Char): String {
        completionItem.speculativeInsert?.let { return it }
        var basicString = lookupString
        if (basicString.contains('>'))
            basicString = basicString.replace("<.+>".toRegex(), "<>")
        return basicString + if (LookupEvent.isSpecialCompletionChar(completionChar)) "" else completionChar.toString()
    }

    /**
     * Runs as a named write command under the given group id, so separate speculative inserts each
     * get their own undo group.
     */
    protected fun insertPlainCompletionString(completionChar: Char, text: String, editor: Editor, psiFile: PsiFile, completionHost: FrontendCompletionHost, groupId: String) {
        WriteCommandAction.writeCommandAction(project).withName("Complete Item").withGroupId(groupId).run(ThrowableRunnable {
            val offset = completionHost.currentSessionOffset
            val caret = editor.caretModel.primaryCaret
            val caretOffset =
                if (caret.hasSelection()) caret.selectionStart
                else caret.offset

            // With the caret at 10 and prefix "Fo", replaceStart is 8 and the typed prefix is
            // overwritten.
            val prefix = completionHost.getCompletionPrefix(caretOffset, editor.document, psiFile, offset, editor)

            val replaceStart = caretOffset - prefix.length
            // For Tab, the range extends to the end of the identifier, so the rest of the word
            // after the caret is replaced too.
            val replaceEnd = if (completionChar == '\t') completionHost.getIdentifierEnd(caret, editor, psiFile) else caretOffset

            // Selecting the range first lets insertStringAtCaret replace it and move the caret
            // past the new text.
            caret.setSelection(replaceStart, replaceEnd)

            EditorModificationUtil.insertStringAtCaret(
                editor, text, true, true
            )
        })
    }

    /**
     * Captures the state the replay needs before the call: the synced caret and its prefix, the
     * first caret line, a text snapshot and all caret offsets. It then blocks on the backend call
     * and passes the recorded edits to handleMultiCaret. If the call leaves syncResult null, true
     * is returned.
     */
    private fun syncBackendInsertion(completionChar: Char, editor: Editor): Boolean {
        var syncResult: Boolean? = null
        val completionHost = FrontendCompletionHost.getInstance(project)
        completionHost.beforeCompletionItemInserted(backend)

        val psiFile = editor.getPsiFile() ?: error("cannot get psi file when completing item $displayName")

        val syncedCaret = editor.getSyncedCaret()
        val initialSyncedOffset = syncedCaret.offset
        val currentSessionOffset = FrontendCompletionHost.getInstance(project).currentSessionOffset
        // The topmost caret line decides which edits count as "odd". The 0 fallback only applies
        // if there are no carets.
        val firstCaretLineNumber = editor.caretModel.allCarets.map { it.logicalPosition.line }.minOrNull() ?: 0
        val syncedOffsetPrefix = completionHost.getCompletionPrefix(initialSyncedOffset, editor.document, psiFile, currentSessionOffset, editor)
        // The snapshot is needed because the line numbers of the recorded offsets must be computed
        // against the text before the insertion.
        val initialDoc = DocumentImpl(editor.document.text, true, false)
        val carets = editor.caretModel.allCarets.map { it.offset }
        // The returned events are treated as the edits the backend made during the call, in order.
        val changes = editor.document.collectDocumentChanges {
            FrontendCompletionHost.getInstance(project).completeItemCookie.use {
                logger.info("Start handleInsert. Completion char: '$completionChar'. Id: ${completionItem.id} ShortName: ${completionItem.shortText}")
                require(sessionLifetime.isAlive) { "Executing $this with terminated lifetime" }
                val data = CompleteData(completionItem, completionChar, null, false)
                syncResult = backend.callSynchronously(completeItem, data, sessionLifetime)
                logger.info("End handleInsert. Completion char: '$completionChar'. Id: ${completionItem.id}")
            }
        }

        handleMultiCaret(editor, changes, initialDoc, firstCaretLineNumber, initialSyncedOffset, syncedCaret, psiFile, syncedOffsetPrefix, currentSessionOffset, carets)
        return syncResult ?: true
    }

    private fun handleMultiCaret(editor: Editor,
                                 changes: List<DocumentEvent>,
                                 initialDoc: DocumentImpl,
                                 firstCaretLineNumber: Int,
                                 initialSyncedOffset: Int,
                                 syncedCaret: Caret,
                                 psiFile: PsiFile,
                                 syncedOffsetPrefix: String,
                                 currentSessionOffset: Int,
                                 carets: List<Int>) {
        // With a single caret there is nothing to replay, since the backend already edited at that
        // caret.
        if (editor.caretModel.allCarets.size > 1) {
            // changes above the first caret's line are not replayed at the other carets
            val changesToApplyToOtherCarets = changes.filter { !(initialDoc.textLength >= it.offset && initialDoc.getLineNumber(it.offset) < firstCaretLineNumber) }
            // "Odd" changes are those starting on a line above the first caret in the snapshot,
            // such as an import added at the top of the file.
            val oddChanges = changes - changesToApplyToOtherCarets
            // Changes recorded after the last odd change already carry its shift in their offsets.
            // Int.MAX_VALUE makes affectedByOddChanges empty when there are no odd changes.
            val lastOddChangesIndex = if (oddChanges.isEmpty()) Int.MAX_VALUE else changes.indexOf(oddChanges.last())
            val affectedByOddChanges = changes.filter { changes.indexOf(it) > lastOddChangesIndex }
            // For example, a 12-char import added above the carets gives 12.
            val oddChangesDelta = getDelta(oddChanges)

            // If the backend edits invalidated the synced caret, the carets are rebuilt from the
            // remembered offsets.
            val mainCaret = if(syncedCaret.isValid) syncedCaret else restoreCarets(editor, initialSyncedOffset, oddChangesDelta, changesToApplyToOtherCarets, carets)
            editor.selectionModel.removeSelection(true)

            // This is how far the main caret moved because of edits at its own position. For
            // example, an initial offset of 100, an odd delta of 12 and a caret now at 117 give 5.
            val delta = mainCaret.offset - initialSyncedOffset - oddChangesDelta

            object : WriteCommandAction<PsiElement>(project, "Complete Item") {
                override fun run(result: Result<PsiElement>) {
                    editor.caretModel.runForEachCaret {
                        // The main caret is skipped because the backend already edited there.
                        if (it == mainCaret) return@runForEachCaret
                        val prefix = FrontendCompletionHost.getInstance(project).getCompletionPrefix(it.offset, editor.document, psiFile, currentSessionOffset)
                        // Each caret is first made to hold the same prefix as the synced caret, so
                        // the replayed edits meet the same text.
                        if (prefix != syncedOffsetPrefix) {
                            // align this caret's prefix with the synced caret's prefix
                            editor.document.replaceString(it.offset - prefix.length, it.offset, syncedOffsetPrefix)
                        }

                        val cachedOffset = it.offset
                        // This is the caret's distance from the synced caret's original offset. A
                        // caret at 140 with an initial offset of 100 moves every replayed change
                        // by 40.
                        val newBase = it.offset - initialSyncedOffset
                        val correctedChanges = correctChangesForNewBase(oddChangesDelta, affectedByOddChanges, newBase, changesToApplyToOtherCarets)
                        applyChanges(editor.document, correctedChanges)

                        // Moving by the same delta as the main caret puts each caret at the
                        // matching spot after the insertion.
                        it.moveToOffset(cachedOffset + delta)
                    }
                }
            }.execute()
        }
    }

    /**
     * After removeSecondaryCarets only the primary remains, so it stays where it is if it is at or
     * after the odd-shifted synced offset. Otherwise it moves to that offset plus the replayed
     * delta. Every other remembered offset is re-added, shifted by both deltas.
     */
    private fun restoreCarets(editor: Editor,
                              initialSyncedOffset: Int,
                              oddChangesDelta: Int,
                              changesToApplyToOtherCarets: List<DocumentEvent>,
                              carets: List<Int>): Caret {
        editor.caretModel.removeSecondaryCarets()

        val caretChangesDelta = getDelta(changesToApplyToOtherCarets)

        val mainCaretOffset = editor.caretModel.allCarets.firstOrNull { it.offset >= initialSyncedOffset + oddChangesDelta }?.offset
                        ?: initialSyncedOffset + oddChangesDelta + caretChangesDelta
        editor.caretModel.primaryCaret.moveToOffset(mainCaretOffset)
        val primaryCaret = editor.caretModel.primaryCaret

        carets.forEach {
            // The offset equal to initialSyncedOffset belongs to the caret placed above, so
            // re-adding it would duplicate the primary.
            if (it == initialSyncedOffset)
                return@forEach

            editor.caretModel.addCaret(editor.offsetToVisualPosition(it + caretChangesDelta + oddChangesDelta))
        }

        return primaryCaret
    }

    /**
     * Each change replaces oldFragment's length at newOffset. Changes are applied in recorded
     * order, because each offset assumes the earlier replacements are already done.
     */
    internal fun applyChanges(document: Document, correctedChanges: MutableList<MyChange>) {
        correctedChanges.forEach {
            document.replaceString(it.newOffset, it.newOffset + it.oldFragment.length, it.newFragment)
        }
    }

    /**
     * Copies every replayable change moved by newBase. Changes recorded after the last odd change
     * get oddChangesDelta subtracted once, because newBase comes from a caret offset that already
     * includes that shift.
     */
    internal fun correctChangesForNewBase(oddChangesDelta: Int, affectedByOddChanges: List<DocumentEvent>, newBase: Int, changesToApplyToOtherCarets: List<DocumentEvent>): MutableList<MyChange> {
        return changesToApplyToOtherCarets.map {
            var newOffset = newBase + it.offset
            if (affectedByOddChanges.contains(it)) {
                newOffset -= oddChangesDelta
            }
            MyChange(it.document, newOffset, it.oldFragment, it.newFragment, it.oldTimeStamp, it.isWholeTextReplaced)
        }.toMutableList()
    }

    /**
     * If the backend asks for further handling, '\r' runs Complete Statement as a command, and a
     * non-special char is typed through the regular typed handler. Other special chars need
     * nothing more.
     */
    override fun handleInsert(context: InsertionContext) {
        val editor = context.editor
        val completionChar = context.completionChar
        val callNext = doBackendInsertion(completionChar, editor)

        if (callNext)
        {
            if (context.completionChar == '\r') {
                CommandProcessor.getInstance().executeCommand(context.project, { context.editor.executeAction("EditorCompleteStatement") }, "Complete Statement after completion", null)
            }
            else if (!LookupEvent.isSpecialCompletionChar(context.completionChar))
            {
                ApplicationManager.getApplication().runWriteAction {
                    val dataContext = DataManager.getInstance().getDataContext(editor.contentComponent)
                    val action = EditorActionManager.getInstance().typedAction

                    action.handler.execute(editor, context.completionChar, dataContext)
                }
            }
        }
    }

    /**
     * The synced caret is the leftmost caret on the line of the selection anchor. An editor
     * without a synchronizer, or with no caret on that line, is an error.
     */
    private fun Editor.getSyncedCaret(): Caret {
        val synchronizer = this.getEditorSynchronizer() ?: error("calling completion for the non-synced editor")
        val anchor = this.caretModel.createSelectionRange().selectionAnchor
        val anchorLine = this.offsetToLogicalPosition(anchor.offset).line

        return this.caretModel.allCarets.sortedBy { it.offset }.firstOrNull { it.logicalPosition.line == anchorLine } ?: error("cannot find synced frontend caret")
    }

    /**
     * This is the net change in length. For example, one event inserting 5 chars and another
     * deleting 2 give 3.
     */
    private fun getDelta(events: List<DocumentEvent>) =
            events.fold(0) { delta, event ->
                delta + event.newLength - event.oldLength
            }

    companion object {
        private val logger = Logger.getInstance(ProtocolLookupItem::class.java)

        /**
         * This counter is shared by all instances and never reset.
         */
        private var NEXT_GROUP_ID: Int = 0

        /**
         * The increment happens after the read, so the first id is "Complete0".
         */
        fun nextGroupId(): String = "Complete" + NEXT_GROUP_ID++
    }
}
