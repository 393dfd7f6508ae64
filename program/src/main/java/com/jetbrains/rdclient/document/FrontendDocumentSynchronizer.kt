/*
 * Keeps an IDE document and a text buffer shared with the backend in step, in both directions.
 * Local edits arrive through documentChanged and are fired to the buffer at once, or queued while
 * the suppressor asks, until flushChanges sends the queue. Backend edits come in through the two
 * receiveDocumentChange overloads, which set backendUpdateInProgressMarker so that the listener
 * ignores the document events they cause themselves. When applying a backend change fails, a
 * recover request is marked, and the buffer is reset to the document text unless an
 * AccumulatedRecoverRequests has switched auto-recovery off. In async mode, patch changes step a
 * separate patch version and log the document text under it.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.Log
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.increment
import com.jetbrains.rd.rdtext.ITypingSession
import com.jetbrains.rd.rdtext.impl.RdDeferrableTextBuffer
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.assertAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rdclient.actions.base.asyncActions
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rider.model.DocumentVersion
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdTextModificationKind
import java.io.File

/**
 * Returned by getPriority to place this listener among the prioritized document listeners.
 */
const val FRONTEND_DOCUMENT_ARBITRARY_PRIORITY = 119

open class FrontendDocumentSynchronizer(protected val project: Project,
                                        private val document: Document,
                                        private val file: VirtualFile?,
                                        override val modelDocument: EditableEntity,
                                        open val documentId: EditableEntityId,
                                        val suppressor: FrontendDocumentSuppressor
) : PrioritizedDocumentListener, ProtocolDocumentSynchronizer {

  /**
   * True only while a backend change is being written into the document, so documentChanged
   * returns early and does not send that change back.
   */
  protected var backendUpdateInProgressMarker = false

  companion object {
    /**
     * Incremented once per constructed synchronizer, giving each logger category a distinct
     * suffix.
     */
    private var debugId = 0

    /**
     * Finds the document for the entity's file path and, if its first synchronizer is a
     * FrontendDocumentSynchronizer, resets the buffer to the document's current text. It returns
     * quietly when the file or the document is not found, and it must run on the dispatch thread.
     */
    fun recoverDocumentModelSynchronization(editableEntityId: EditableEntityId, project: Project) {
      ApplicationManager.getApplication().assertIsDispatchThread()
      val vfile = VfsUtil.findFileByIoFile(File(editableEntityId.filePath), true) ?: return
      val document = FileDocumentManager.getInstance().getDocument(vfile) ?: return
      val synchronizer = document.getFirstDocumentSynchronizer(project)
      if (synchronizer is FrontendDocumentSynchronizer) {
        synchronizer.recover(document.text)
      }
    }

    /** Returns whether a backend change is currently being applied to the given document. */
    fun isBackendUpdateInProgress(document: Document, project: Project) = document.getFirstDocumentSynchronizer(project)
        ?.let { it as? FrontendDocumentSynchronizer }?.backendUpdateInProgressMarker ?: false

  }

  /**
   * Replacing the file name's dots with '·' keeps them from acting as separators in the dotted
   * logger category.
   */
  private val logger = Logger.getInstance("#com.jetbrains.rdclient.document.Document#${debugId++}(${documentId.getFileName().replace('.', '·')})")
  private val textBuffer: RdDeferrableTextBuffer = modelDocument.text
  private var autoRecoverEnabled = true
  /**
   * Set when applying a backend change throws, and cleared by recover.
   */
  private var hasRecoverRequest = false

  val historyChanged: ISource<RdTextChange>
    get() = textBuffer.historyChanged

  val discardedBufferVersion: ISource<TextBufferVersion>
    get() = textBuffer.discardedBufferVersion

  fun assertEmptyChangesQueue() {
    logger.assertTrue(textBuffer.isQueueEmpty, "TextBuffer must be flushed before.")
  }

  fun isMaster() = textBuffer.isMaster()

  /**
   * In async mode the changes that go to the backend in patches (local ones made in a bulk update,
   * the backend's) step this version instead of the text buffer's.
   */
  private var patchVersion: DocumentVersion? = null

  /**
   * Once patchVersion is set it wins for good. For example, after stepVersion from buffer version
   * v, the version stays at v incremented and no longer follows the buffer.
   */
  override val version: DocumentVersion get() = patchVersion ?: DocumentVersion(textBuffer.bufferVersion)

  /**
   * Starts from the version that is current when the synchronizer is constructed.
   */
  override val documentLog = Log<RdDocumentVersion, String>("document", version)

  /**
   * Each step records the document text under the new version, so resetVersion can later roll the
   * history back to it.
   */
  private fun stepVersion() {
    patchVersion = version.increment()
    documentLog.put(version, document.text)
  }

  /**
   * Sets the patch version directly and drops the log entries recorded after it.
   */
  override fun resetVersion(version: DocumentVersion) {
    patchVersion = version
    documentLog.rollbackHistoryToVersion(version)
  }

  /**
   * The lifetime must be alive before the session starts; when the lifetime terminates, the
   * buffer's typing session is finished.
   */
  fun startTypingSession(lifetime: Lifetime): ITypingSession<RdTextChange> {
    lifetime.assertAlive()
    val session = textBuffer.startTypingSession()
    lifetime.onTermination { textBuffer.finishTypingSession() }
    return session
  }

  /**
   * A hook that does nothing here; subclasses can check the file and the event before a local
   * change is sent.
   */
  protected open fun verifyMayUpdateDocument(file: VirtualFile?, event: DocumentEvent) = Unit

  /**
   * Enables checking that the text buffer state matches the document text after each change.
   */
  protected open fun getDocumentConsistencyAssertionsEnabled(): Boolean {
    return false
  }

  /**
   * Does nothing when no change is queued.
   */
  fun flushChanges() {
    if (textBuffer.isQueueEmpty) return
    if (logger.isTraceEnabled) logger.trace("Flushing deferred '${file?.name}' document changes.")
    textBuffer.flush()
  }

  override fun documentChanged(event: DocumentEvent) {
    // Skips the echo of a change that receiveDocumentChange is writing into the document.
    if (backendUpdateInProgressMarker) return
    // A change made in a bulk update goes to the backend in its patch only.
    if (Registry.`is`(asyncActions) && project.getService(FrontendIdeGateway::class.java).bulkUpdateInProgress) return stepVersion()
    verifyMayUpdateDocument(file, event)
    if (logger.isTraceEnabled) {
      logger.trace("Document '${file?.name}' changed from IDEA side. New fragment: '${event.newFragment.escape()}'," +
                   " OldFragment: '${event.oldFragment.escape()}'")
    }
    // Reached only for ordinary local edits outside an async bulk update.
    sendSingleDocumentChange(event)
  }

  private fun sendSingleDocumentChange(ideaChange: DocumentEvent) {
    val document = ideaChange.document
    // A sandboxed entity changes how the change is converted into a model change.
    val sandbox = modelDocument.sandboxInfo != null
    val change = DocumentChangeModelConversion.createModelChange(ideaChange, sandbox)
    val shouldSuppress = suppressor.shouldSuppressSendDocumentChanges()
    if (logger.isTraceEnabled) {
      logger.trace(if (shouldSuppress) "Queueing change $change." else "Firing change $change.")
    }
    // Queued changes must be flushed before the next direct fire; otherwise
    // assertEmptyChangesQueue fails, because firing past pending changes would break their order.
    if (shouldSuppress) {
      textBuffer.queue(change)
    }
    else {
      assertEmptyChangesQueue()
      textBuffer.fire(change)
    }
    if (getDocumentConsistencyAssertionsEnabled())
      textBuffer.assertState(document.text)
  }

  /**
   * Runs inside a write command. Errors are logged, not rethrown, and mark a recover request; with
   * auto-recovery on, the buffer is reset to the document text right away.
   */
  fun receiveDocumentChange(modelChange: RdTextChange) = WriteCommandAction.writeCommandAction(project).run<Throwable> {
    if (logger.isTraceEnabled)
      logger.trace("Applying document change from backend '${documentId.filePath}':\n$modelChange, buffer version: ${textBuffer.bufferVersion}.")
    // Guards against re-entry while another backend change is being applied.
    require(!backendUpdateInProgressMarker) { "inconsistent currentBackendUpdate value" }

    document.startGuardedBlockChecking()

    // Set after guarded block checking starts and cleared in finally, so local edits are sent
    // again even after a failure.
    backendUpdateInProgressMarker = true
    try {
      DocumentChangeModelConversion.applyModelChange(modelChange, document, getDocumentConsistencyAssertionsEnabled())
      if (getDocumentConsistencyAssertionsEnabled()) textBuffer.assertState(document.text)
    }
    catch (e: Throwable) {
      logger.error("Exception while applying document change to idea's document", e)
      hasRecoverRequest = true
    }
    finally {
      backendUpdateInProgressMarker = false
      document.stopGuardedBlockChecking()
    }
    // With auto-recovery off, the request stays pending and can be read through
    // AccumulatedRecoverRequests.hasRequests.
    if (hasRecoverRequest && autoRecoverEnabled) {
      recover(document.text)
    }
  }

  /** Applies a step of a backend patch (or of an undo) without sending it back. */
  override fun receiveDocumentChange(change: RdDocumentChange) = WriteCommandAction.writeCommandAction(project).run<Throwable> {
    require(!backendUpdateInProgressMarker) { "inconsistent currentBackendUpdate value" }
    backendUpdateInProgressMarker = true
    try {
      // Reset replaces the whole text; any other kind replaces oldText's span. For example, start
      // 4, oldText "ab", newText "xyz" replaces offsets 4 to 6 with "xyz".
      if (change.modificationKind == RdTextModificationKind.Reset) document.setText(change.newText)
      else document.replaceString(change.startOffset, change.startOffset + change.oldText.length, change.newText)
    }
    finally {
      backendUpdateInProgressMarker = false
    }
    // The version is stepped here because documentChanged skipped this change while the marker was
    // set.
    stepVersion()
  }

  override fun beforeDocumentChange(event: DocumentEvent) = Unit

  override fun getPriority() = FRONTEND_DOCUMENT_ARBITRARY_PRIORITY

  override fun isSandbox() = modelDocument.sandboxInfo != null

  /**
   * Replaces the buffer content with the document's current text and clears the pending request.
   */
  private fun recover(text: String) {
    hasRecoverRequest = false
    logger.warn("Firing recovering text change.")
    textBuffer.reset(text)
  }

  /**
   * Suspends auto-recovery until the returned object is disposed.
   */
  fun accumulateRecoverRequests() = AccumulatedRecoverRequests(this)

  override fun dispose() = Unit

  private fun CharSequence.escape() = toString().replace("\n", "\\n").replace("\r", "\\r")

  /**
   * Only one can exist at a time per synchronizer: init requires auto-recovery on, and dispose
   * requires it off. Dispose does not act on pending requests, so the caller checks hasRequests.
   */
  class AccumulatedRecoverRequests(private val documentSynchronizer: FrontendDocumentSynchronizer) : Disposable {
    init {
      require(documentSynchronizer.autoRecoverEnabled)
      documentSynchronizer.autoRecoverEnabled = false
    }

    override fun dispose() {
      require(!documentSynchronizer.autoRecoverEnabled)
      documentSynchronizer.autoRecoverEnabled = true
    }

    val hasRequests get() = documentSynchronizer.hasRecoverRequest
  }
}
