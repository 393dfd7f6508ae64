/*
 * Sends each typed character to the backend typing assist, choosing for each keystroke between a
 * blocking path and a one-way path. typeChar stamps the character into a TypeData and notifies
 * BEFORE_TYPING_SENT subscribers. It then asks isWritable whether the backend should handle the
 * character. Writable characters go through a synchronous emulateType call, and all others are
 * fired as readonly notifications.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.hasMultipleEditPoints
import com.jetbrains.rider.model.TypeData
import com.jetbrains.rider.model.typingAssistModel

object SynchronousFrontendTypedHandlerStrategy : FrontendTypedHandlerStrategy {

  /**
   * Returns false when the backend has no typed handler. Otherwise the editor needs a single edit
   * point, plus either the handler's approval for this character or the sync-all-symbols registry
   * key.
   */
  private fun isWritable(backend: IdeBackend, editor: Editor, c: Char): Boolean {
    return backend.getTypedHandler(editor)?.let { typeHandler ->
      return !editor.hasMultipleEditPoints()
        && (typeHandler.isWritableTypingAssist(editor, c)
        || Registry.`is`(FrontendTypedHandlerManager.syncAllSymbolsKey))
    } ?: false
  }

  override fun typeChar(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend): TypedHandlerDelegate.Result {
    val isCompletionTerminator = typedHandler.isCompletionTerminator(editor, c)

    // The same timestamp goes to the BEFORE_TYPING_SENT listeners below, tying that notification
    // to this TypeData.
    val data = TypeData(c, isCompletionTerminator, TypingSessionMediator.nextTimestamp())

    val project = editor.project ?: error("project is null")
    project.messageBus.syncPublisher(FrontendTypedHandlerManager.BEFORE_TYPING_SENT).beforeSendType(editor, data.timestamp, isCompletionTerminator)

    // STOP halts the remaining typed handlers after the blocking backend call; CONTINUE lets the
    // frontend insert the character itself.
    return if (isWritable(backend, editor, c)) {
      syncWritableTypingAssist(backend, data)
      TypedHandlerDelegate.Result.STOP
    } else {
      fireReadonlyTypingAssist(backend, data)
      TypedHandlerDelegate.Result.CONTINUE
    }
  }

  private fun fireReadonlyTypingAssist(backend: IdeBackend, data: TypeData) {
    FrontendTypedHandlerManager.logger.debug("Backend typing assist. Send readonly $data")
    backend.solution.typingAssistModel.readonlyType.fire(data)
  }

  private fun syncWritableTypingAssist(backend: IdeBackend, data: TypeData) {
    val logger = FrontendTypedHandlerManager.logger
    if (logger.isTraceEnabled)
      logger.trace("Backend typing assist. Send writable $data")
    val startTime = System.nanoTime()
    // Waits for the reply; with the eternal lifetime, no lifetime ending cancels the call.
    backend.callSynchronously(backend.solution.typingAssistModel.emulateType, data, Lifetime.Eternal)
    val endTime = System.nanoTime()
    // Dividing nanoseconds by 1,000,000 gives whole milliseconds, e.g. 2,500,000 ns logs as 2ms.
    FrontendTypedHandlerManager.logger.debug("emulateType('$data'): ${(endTime - startTime) / 1000000}ms")
  }
}
