package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.use
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.FrontendEditorSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ActionOperation
import com.jetbrains.rider.model.TypeData
import com.jetbrains.rider.model.TypeOperation
import com.jetbrains.rider.model.TypedKey
import com.jetbrains.rider.model.TypingSessionState
import com.jetbrains.rider.model.typingAssistModel

/**
 * Project service running typed chars and typing actions in typing sessions: the frontend applies
 * each one at once (optimistically) and sends it to the backend as an operation; the backend's ack
 * of the last operation commits the backend's version, anything unexpected keeps the local one.
 * One session is open at a time, in one editor.
 */
class TypingSessions(private val project: Project) : ITypingSessions {
  companion object {
    private val logger = Logger.getInstance(TypingSessions::class.java)

    const val enabledKey: String = "rdclient.typingSessions"

    /** How long a synchronous action waits for the open session before closing it. */
    private const val terminationTimeoutMs = 10_000L

    private var nextSessionId = 0

    fun isEnabled(): Boolean = Registry.`is`(enabledKey, false)

    @get:JvmName("isEnabledValue")
    val isEnabled: Boolean
      get() = isEnabled()

    fun getInstance(project: Project): ITypingSessions = project.getService(TypingSessions::class.java)
  }

  override val suppressor = Suppressor()

  private val terminationRules: List<TypingSessionTerminationRule> = listOf(TerminationOnModificationAfterMoveCaret())
  private val syncedHandlers = LinkedHashMap<String, () -> Unit>()
  private var activeSession: TypingSessionMediator? = null

  private fun aliveSession(): TypingSessionMediator? = activeSession?.takeIf { it.lifetime.isAlive }

  override fun hasActiveSession(): Boolean = aliveSession() != null

  override fun isTypingSessionSynced(): Boolean = !hasActiveSession()

  override fun forceCloseActiveSession(reason: String) {
    aliveSession()?.close(reason)
  }

  /**
   * The open session if it belongs to [editor]; a session of another editor is closed first. Null
   * when the editor is not synchronized with the backend.
   */
  private fun getOrOpenSession(editor: Editor, backend: IdeBackend): TypingSessionMediator? {
    aliveSession()?.let {
      if (it.editor == editor) return it
      it.close("typing in another editor")
    }

    val editorSynchronizer = editor.getEditorSynchronizer() as? FrontendEditorSynchronizer ?: return null
    val documentSynchronizer = editor.document.getFirstDocumentSynchronizer(project) as? FrontendDocumentSynchronizer ?: return null

    val sessions = backend.solution.typingAssistModel.sessions
    val state = TypingSessionState(++nextSessionId, editor.getTextControlId())
    sessions[state.id] = state

    val session = TypingSessionMediator(logger, state, editor, editorSynchronizer, documentSynchronizer, suppressor, backend)
    val lifetime = session.lifetime
    val disposable = lifetime.createNestedDisposable("typing session ${state.id}")
    editor.document.addDocumentListener(session, disposable)
    editor.caretModel.addCaretListener(session, disposable)
    editor.selectionModel.addSelectionListener(session, disposable)
    suppressor.onRelease(lifetime) { session.flushQueuedOperations() }
    lifetime.onTermination {
      sessions.remove(state.id)
      if (activeSession == session) activeSession = null
      terminationRules.forEach { it.clearState() }
      val handlers = syncedHandlers.values.toList()
      syncedHandlers.clear()
      handlers.forEach { it() }
    }

    if (logger.isTraceEnabled) logger.trace("Typing session ${state.id} opened.")
    activeSession = session
    return session
  }

  private fun terminateBeforeType(c: Char) {
    if (terminationRules.map { it.shouldTerminateBeforeType(c) }.any { it }) forceCloseActiveSession("termination rule before '$c'")
  }

  private fun terminateBeforeAction(actionId: String) {
    if (terminationRules.map { it.shouldTerminateBeforeAction(actionId) }.any { it }) forceCloseActiveSession("termination rule before $actionId")
  }

  override fun type(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend,
                    optimisticTypedHandler: (c: Char, editor: Editor) -> Unit): TypedHandlerDelegate.Result {
    terminateBeforeType(c)

    val isCompletionTerminator = typedHandler.isCompletionTerminator(editor, c)
    val isWritable = typedHandler.isWritableTypingAssist(editor, c) || Registry.`is`(FrontendTypedHandlerManager.syncAllSymbolsKey)

    // A plain char with nothing pending is typed locally; the backend only hears of it.
    if (!isWritable && !hasActiveSession()) {
      val data = TypeData(c, isCompletionTerminator, TypingSessionMediator.nextTimestamp())
      project.messageBus.syncPublisher(FrontendTypedHandlerManager.BEFORE_TYPING_SENT).beforeSendType(editor, data.timestamp, isCompletionTerminator)
      backend.solution.typingAssistModel.readonlyType.fire(data)
      return TypedHandlerDelegate.Result.CONTINUE
    }

    val session = getOrOpenSession(editor, backend) ?: return TypedHandlerDelegate.Result.CONTINUE
    val timestamp = session.getNextOperationTimestamp()
    project.messageBus.syncPublisher(FrontendTypedHandlerManager.BEFORE_TYPING_SENT).beforeSendType(editor, timestamp, isCompletionTerminator)
    val typedKey = TypedKey(c, isCompletionTerminator, timestamp)

    if (isWritable) session.beforeWritableOperation()
    session.allowModifications().use {
      optimisticTypedHandler(c, editor)
    }
    if (isWritable) session.sendOperation(TypeOperation(typedKey)) else session.sendReadonlyTypedKey(typedKey)
    return TypedHandlerDelegate.Result.STOP
  }

  /**
   * Lets a char that another component types (the lookup's prefix) into the open session; the
   * backend hears of it as a read-only key once the cookie is disposed.
   */
  override fun typeCharCookie(ch: Char, editor: Editor, project: Project): Disposable {
    val session = aliveSession()?.takeIf { it.editor == editor } ?: return Disposable { }
    val modifications = session.allowModifications()
    return Disposable {
      Disposer.dispose(modifications)
      if (session.lifetime.isAlive) {
        val timestamp = session.getNextOperationTimestamp()
        val isCompletionTerminator = IdeBackend.tryGetInstance(project)?.getTypedHandler(editor)?.isCompletionTerminator(editor, ch) ?: false
        session.sendReadonlyTypedKey(TypedKey(ch, isCompletionTerminator, timestamp))
      }
    }
  }

  override fun executeTypedAction(actionId: String, editor: Editor, dataContext: DataContext, optimisticTypedAction: () -> Unit) {
    terminateBeforeAction(actionId)

    val backend = IdeBackend.getInstance(project)
    val session = getOrOpenSession(editor, backend)
    if (session == null) {
      optimisticTypedAction()
      return
    }

    val timestamp = session.getNextOperationTimestamp()
    session.beforeWritableOperation()
    session.allowModifications().use {
      optimisticTypedAction()
    }
    session.sendOperation(ActionOperation(backend.getBackendActionId(actionId), editor.getTextControlId(), timestamp))
  }

  /**
   * Runs [block] in the open session (or one opened in the focused editor) with the timestamp of a
   * new operation; the block's edits belong to the session and the backend acks that timestamp.
   */
  override fun executeUnderSessionWithNextTimestamp(block: (timestamp: Int) -> Unit) {
    val backend = IdeBackend.getInstance(project)
    val session = aliveSession() ?: run {
      val textControlHost = FrontendTextControlHost.getInstance(project)
      val editor = textControlHost.tryGetFocusedEditor() ?: textControlHost.tryGetLastFocusedEditor()
                   ?: error("No editor to open a typing session in")
      getOrOpenSession(editor, backend) ?: error("Editor $editor is not synchronized with the backend")
    }

    session.beforeWritableOperation()
    session.allowModifications().use {
      block(session.getNextOperationTimestamp())
    }
  }

  override fun adviseBackendTypingsSynced(id: String, lifetime: Lifetime, action: () -> Unit) {
    if (!hasActiveSession()) {
      action()
      return
    }
    syncedHandlers[id] = action
    lifetime.onTermination { if (syncedHandlers[id] === action) syncedHandlers.remove(id) }
  }

  /**
   * Pumps the protocol until the open session is committed or closed; after the timeout it is
   * closed and the local version kept.
   */
  override fun waitForSessionTermination(reason: String) {
    val session = aliveSession() ?: return
    if (logger.isTraceEnabled) logger.trace("Waiting for typing session ${session.id} to end: $reason")

    val deadline = System.currentTimeMillis() + terminationTimeoutMs
    val dispatcher = IdeBackend.getInstance(project).protocol.scheduler as IRdDispatcher
    dispatcher.pumpProtocolQueue { session.lifetime.isAlive && System.currentTimeMillis() < deadline }

    if (session.lifetime.isAlive) {
      logger.warn("Typing session ${session.id} was not synced in ${terminationTimeoutMs}ms: $reason")
      session.close("timeout: $reason")
    }
  }
}
