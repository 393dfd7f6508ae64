/*
 * Keeps an IntelliJ editor's carets, selection and viewport in step with a remote text-control
 * model, stamping each selection with a SelectionVersion. Local caret, selection and document
 * events go through sendSelection, which bumps the version and either writes the model's selection
 * or queues it while the suppressor holds changes. flushSuppressedChanges later sends that queue
 * in order. Incoming changes go through receiveSelection: patch steps are applied directly,
 * versioned selections go into an open typing session or are applied only if they are not older
 * than the local version. The updatingFromBackend and updatingFromFrontend flags stop each
 * direction from echoing into the other.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.ExceptionUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.rdtext.ITypingSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.document.getFileName
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.RdAbstractEditorVersion
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdCaretModelChange
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.ScrollingInfo
import com.jetbrains.rider.model.SelectionRange
import com.jetbrains.rider.model.SelectionRangeWithVersion
import com.jetbrains.rider.model.SelectionVersion
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlModel

/**
 * Registered as caret, selection, visible-area and document listener of the editor; at most one
 * typing session can be active at a time.
 */
class FrontendEditorSynchronizer(
	private val project: Project,
	textControlLifetime: Lifetime,
	val editor: Editor,
	textControlId: TextControlId,
	val editorModel: TextControlModel,
	override val suppressor: Suppressor
) : EditorSynchronizer, DocumentListener {

	companion object {
		const val PARANOID_CATEGORY = "#com.jetbrains.rider.editors@paranoid"
		private val paranoidLogger = Logger.getInstance(PARANOID_CATEGORY)

		private var debugId = 0

		/**
		 * Carets are snapshotted before the document model is recovered and restored in the
		 * finally block, so each editor keeps its primary caret offset and resends its selection
		 * even if recovery throws.
		 */
		fun recoverEditorsSynchronization(editableEntityId: EditableEntityId, project: Project) {
			val textControlHost = FrontendTextControlHost.getInstance(project)
			val allEditors = textControlHost.getAllEditors(editableEntityId)
			val editorToPrimaryCaretOffsetBefore = allEditors.map { it to it.caretModel.offset }

			try {
				FrontendDocumentSynchronizer.recoverDocumentModelSynchronization(editableEntityId, project)
			} finally {
				editorToPrimaryCaretOffsetBefore.forEach { (editor, caretOffset) ->
					editor.caretModel.moveToOffset(caretOffset)
					(editor.getEditorSynchronizer() as? FrontendEditorSynchronizer)?.sendSelection("Recovering")
				}
			}
		}
	}

	private val disposable = textControlLifetime.createNestedDisposable("textControlLifetime")
	/**
	 * Viewport updates are merged with a 100 ms span; the queue is disposed together with the text
	 * control lifetime.
	 */
	private val visibleAreaChangesQueue =
		MergingUpdateQueue(
			"updateViewportQueue",
			100,
			true,
			MergingUpdateQueue.ANY_COMPONENT,
			disposable,
			editor.component,
			true
		)

	/**
	 * Compared with every incoming versioned selection; doReceiveSelection drops any whose version
	 * is older than this.
	 */
	override var version: SelectionVersion = getInitVersion()
		private set

	/**
	 * True while a backend selection or scroll is being applied, so the listener callbacks it
	 * triggers are not sent back.
	 */
	private var updatingFromBackend = false
	/**
	 * True while writing to editorModel.selection, so a synchronous callback into receiveSelection
	 * returns early.
	 */
	private var updatingFromFrontend = false
	private var applyingPatchStep = false

	/**
	 * Selections made while suppressed, each already versioned; flushSuppressedChanges sends them
	 * in order.
	 */
	private val queuedChanges = ArrayList<SelectionRangeWithVersion>()

	var currentSelection = editor.caretModel.createSelectionRange()
		private set

	private val logger: Logger

	init {
		// Dots in the file name would be taken as logger category separators
		val fileName = textControlId.documentId.getFileName().replace('.', '\u00b7')
		val tabIndex = textControlId.tabIndex
		val kind = textControlId.kind
		// debugId gives each instance its own logger category, even when two editors show the same
		// file, tab and kind.
		logger = Logger.getInstance("#com.jetbrains.rdclient.editors.Editor#${debugId++}($fileName, $tabIndex, $kind)")
	}

	private enum class State {
		Opened, Committing, Closing
	}

	/**
	 * Snapshots version and selection on creation. It moves from Opened to Committing through
	 * startCommitRemoteVersion, or to Closing through rollbackRemoteVersion, and stops accepting
	 * pushes once it leaves Opened.
	 */
	private inner class FrontendEditorTypingSession : ITypingSession<SelectionRange> {
		private val versionBeforeOpening = version
		private val selectionBeforeOpening = currentSelection
		private var state = State.Opened
		private var lastRemoteChange: SelectionRangeWithVersion? = null

		init {
			editorModel.versionBeforeTypingSession.set(versionBeforeOpening)
			logger.trace { "VersionBeforeTypingSession is ${versionBeforeOpening.toDebugString()}" }
		}

		fun isCommitting(): Boolean = state == State.Committing

		fun tryPushLocalChange(selection: SelectionRange): Boolean {
			if (state != State.Opened)
				return false
			logger.trace { "Put local change into typing session." }
			onLocalChange.fire(selection)
			return true
		}

		fun tryPushRemoteChange(selectionWithVersion: SelectionRangeWithVersion): Boolean {
			if (state != State.Opened)
				return false

			// Remote version from previous version, just ignore it as too old
			if (selectionWithVersion.version < versionBeforeOpening)
				return false

			logger.trace { "Put remote change into typing session." }
			val selection = selectionWithVersion.selection
			onRemoteChange.fire(selection)
			lastRemoteChange = selectionWithVersion
			return true
		}

		override fun startCommitRemoteVersion() {
			require(state == State.Opened) { "state == State.Opened" }
			state = State.Committing
		}

		/**
		 * Adopts the last accepted remote change. If none came during the session, it restores the
		 * snapshot taken when the session opened.
		 */
		override fun finishCommitRemoteVersion() {
			lastRemoteChange?.let {
				version = it.version
				currentSelection = it.selection
			} ?: run {
				version = versionBeforeOpening
				currentSelection = selectionBeforeOpening
			}
		}

		/**
		 * Resends the editor's current selection with a new version, so the local state wins over
		 * remote changes fired during the session.
		 */
		override fun rollbackRemoteVersion() {
			require(state == State.Opened) { "state == State.Opened" }

			state = State.Closing
			sendSelection("Promote master version")
		}

		override val onRemoteChange = Signal<SelectionRange>()
		override val onLocalChange = Signal<SelectionRange>()
	}

	private var activeTypingSession: FrontendEditorTypingSession? = null

	init {
		// Each queued viewport update restarts the timer, so a burst of scroll events is sent
		// once, 100 ms after the last one.
		visibleAreaChangesQueue.setRestartTimerOnAdd(true)
		editorModel.selection.slave()
	}

	/**
	 * Must run before assertEmptyChangesQueue is expected to pass; queued versions were assigned
	 * at queue time, not flush time.
	 */
	fun flushSuppressedChanges() {
		if (queuedChanges.isEmpty()) {
			return
		}

		logger.trace { "Flushing queued selection changes (${queuedChanges.size}), the last is ${queuedChanges.last().toDebugString()}." }
		for (change in queuedChanges)
			performSend(change)
		queuedChanges.clear()
	}

	override fun caretAdded(e: CaretEvent) {
		sendSelection("Caret was added")
	}

	override fun caretRemoved(e: CaretEvent) {
		sendSelection("Caret was removed")
	}

	override fun caretPositionChanged(e: CaretEvent) {
		sendSelection("Caret was changed")
	}

	override fun selectionChanged(e: SelectionEvent) {
		sendSelection("Selection was changed")
	}

	private fun sendSelection(reason: String) {
		logger.trace { "$reason. Selection is ${editor.caretModel.createSelectionRange().toDebugString()}." }
		if (updatingFromBackend) {
			logger.trace { "Updating from backend is going." }
			// A patch's step moves the version for each change it makes, as the patch counts them.
			if (applyingPatchStep) incrementVersion()
			return
		}
		// Records the calling stack only when tracing is enabled for the paranoid category.
		paranoidLogger.trace { ExceptionUtil.currentStackTrace() }

		val modelSelection = editor.caretModel.createSelectionRange()

		// While committing, the editor is being moved to the session's result, so those moves are
		// neither versioned nor sent.
		if (activeTypingSession?.isCommitting() == true) {
			logger.trace { "Don't send selection because of committing: ${modelSelection.toDebugString()}." }
			return
		}

		// Incremented before the snapshot is taken, so queued and sent entries carry increasing
		// versions.
		incrementVersion()

		currentSelection = modelSelection
		val selectionWithVersion = SelectionRangeWithVersion(modelSelection, version)
		// The typing session sees the local change even when the send itself is suppressed.
		activeTypingSession?.tryPushLocalChange(modelSelection)

		if (suppressor.shouldSuppress()) {
			logger.trace { "Suppressing selection: ${modelSelection.toDebugString()}." }
			queuedChanges.add(selectionWithVersion)
		} else {
			performSend(selectionWithVersion)
		}
	}

	private fun incrementVersion() {
		val document = editor.document
		// The increment counts as major only when the document is not being updated from the
		// backend.
		val isMajorChange = !FrontendDocumentSynchronizer.isBackendUpdateInProgress(document, project)
		version = version.incrementMaster(isMajorChange)
	}

	private fun performSend(model: SelectionRangeWithVersion) {
		try {
			updatingFromFrontend = true
			logger.trace { "Sending selection ${model.toDebugString()}" }
			editorModel.selection.set(model)
		} finally {
			updatingFromFrontend = false
		}
	}

	override fun resetVersion(v: RdAbstractEditorVersion) {
		version = v as SelectionVersion
	}

	/**
	 * RdSelectionChange and RdCaretChange return through applyPatchStep; every other change
	 * continues below.
	 */
	override fun receiveSelection(change: RdCaretModelChange) {
		// A step of a patch is applied as it is; the patch carries the versions it must reach.
		when (change) {
			is RdSelectionChange -> return applyPatchStep(SelectionRange(change.newSelection.start, change.newSelection.end))
			is RdCaretChange -> return applyPatchStep(SelectionRange(change.newOffset, change.newOffset))
		}
		// Any other change must be a SelectionRangeWithVersion, or this cast throws
		// ClassCastException.
		change as SelectionRangeWithVersion
		if (updatingFromFrontend)
			return

		logger.trace { "Receiving selection ${change.toDebugString()}." }
		// Suppression is only logged here; incoming selections are still applied.
		if (suppressor.shouldSuppress()) {
			logger.debug { "Editor changes is suppressed." }
		}
		// Falls through when there is no session, the session has left Opened, or the change
		// predates the session.
		if (activeTypingSession?.tryPushRemoteChange(change) == true)
			return

		doReceiveSelection(change)
	}

	private fun doReceiveSelection(model: SelectionRangeWithVersion) {
		// A remote version equal to the local one is accepted; only a strictly older one is
		// rejected.
		if (this.version > model.version) {
			logger.trace { "Rejecting: local: ${this.version.toDebugString()} > remote: ${model.version.toDebugString()}." }
			return
		}
		// The version is adopted even when the selection turns out equal and nothing is applied.
		this.version = model.version

		val backendSelection = model.selection
		if (editor.caretModel.createSelectionRange() == backendSelection) {
			logger.trace { "Skipping equal selection." }
			return
		}
		applyBackendSelection(backendSelection)
	}

	/**
	 * With applyingPatchStep set, each caret or selection event the step triggers increments the
	 * version once in sendSelection.
	 */
	private fun applyPatchStep(selection: SelectionRange) {
		try {
			applyingPatchStep = true
			applyBackendSelection(selection)
		} finally {
			applyingPatchStep = false
		}
	}

	private fun applyBackendSelection(backendSelection: SelectionRange) {
		try {
			logger.trace { "Applying backend selection change." }
			updatingFromBackend = true
			// currentSelection is set before applyTo, so it already holds the backend value when
			// the editor's listeners run.
			currentSelection = backendSelection
			applyTo(backendSelection, editor)
		} finally {
			updatingFromBackend = false
		}
	}

	override fun receiveScrollingRequest(backendScrolling: ScrollingInfo) {
		// Backend scroll requests are dropped while a typing session is active.
		if (activeTypingSession != null)
			return

		try {
			logger.trace { "Applying backend scrolling to ($backendScrolling)" }
			updatingFromBackend = true
			val offset = backendScrolling.docOffset
			val scrollType = backendScrolling.kind.toScrollType()

			// A null docOffset means scroll to the caret instead of to a position.
			if (offset != null) {
				val position = editor.offsetToLogicalPosition(offset)
				editor.scrollingModel.scrollTo(position, scrollType)
			} else {
				editor.scrollingModel.scrollToCaret(scrollType)
			}

		} finally {
			updatingFromBackend = false
		}
	}

	override fun visibleAreaChanged(e: VisibleAreaEvent) {
		visibleAreaChangesQueue.queue(object : Update("SendViewport") {
			override fun run() {
				val value = calculateVisibleRange(editor)
				logger.trace { "Sending viewport (${value.startOffset}, ${value.endOffset})." }
				editorModel.visibleRange.set(value)
			}

			// The queued update is skipped once the editor is disposed.
			override fun isDisposed(): Boolean {
				return editor.isDisposed
			}
		})
	}

	override fun documentChanged(e: DocumentEvent) {
		// A disposed editor is reported as an error, but if that report does not throw, the
		// selection is still sent.
		if (editor.isDisposed) {
			(editor as? EditorImpl)?.throwDisposalError("Editor is already disposed")
				?: logger.error("Editor is already disposed.")
		}

		sendSelection("Document was changed")
	}

	/**
	 * Returns null while the model property has no value yet.
	 */
	override fun getTabSize(): Int? {
		return editorModel.tabSize.valueOrNull
	}

	override fun getIndentSize(): Int? {
		return editorModel.indentSize.valueOrNull
	}

	override fun getUseTab(): Boolean? {
		return editorModel.useTab.valueOrNull
	}

	override fun setVisible(value: Boolean) {
		editorModel.isVisible.set(value)
	}

	fun startTypingSession(lifetime: Lifetime): ITypingSession<SelectionRange> {
		// Throws if a session is already active or if the lifetime has already ended.
		require(activeTypingSession == null) { "activeTypingSession == null" }
		require(lifetime.isAlive)
		val session = FrontendEditorTypingSession()
		activeTypingSession = session
		// The session slot is freed when the lifetime ends, which allows the next
		// startTypingSession.
		lifetime.onTermination {
			finishTypingSession()
		}
		return session
	}

	private fun finishTypingSession() {
		require(activeTypingSession != null) { "activeTypingSession != null" }
		activeTypingSession = null
	}

	/**
	 * Logs an assertion failure if suppressed changes are still waiting to be flushed.
	 */
	fun assertEmptyChangesQueue() {
		logger.assertTrue(queuedChanges.isEmpty(), "queuedChanges.isEmpty()")
	}
}
