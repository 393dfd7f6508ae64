package com.jetbrains.rdclient.editors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.TextControlId

private class TextControlFocusChangeListener(private val host: FrontendTextControlHost, private val textControlId: TextControlId, private val textControlLifetime: Lifetime): FocusChangeListener {
  override fun focusGained(editor: Editor) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    val logger = FrontendTextControlHost.logger
    // Focus events raised while backend state is being applied are dropped, so they are not
    // reported back as frontend focus changes.
    if (host.syncingFromBackend) {
      if (logger.isTraceEnabled) logger.trace("Ignore any focusGained events under syncFromBackend mode.")
      return
    }

    if (logger.isTraceEnabled) logger.trace("'focusGained' callback for editor with id: ${textControlId.toDebugString()}.")
    // The id is set inside host.updateFromFrontend; focusLost below clears it directly instead.
    host.updateFromFrontend {
      host.focusedTextControlSession.set(textControlId)
    }

    if (logger.isTraceEnabled) logger.trace("Current focusedTextControl model id is ${host.focusedTextControlSession.value?.toDebugString()}")
  }

  override fun focusLost(editor: Editor) {
    val logger = FrontendTextControlHost.logger
    if (host.syncingFromBackend) {
      if (logger.isTraceEnabled) logger.trace("Ignore any focusLost events under syncFromBackend mode.")
      return
    }

    if (logger.isTraceEnabled) logger.trace("Focus was lost for editor with id: ${textControlId.toDebugString()}.")
    // Focus is cleared to null rather than moved to another id; the next focusGained sets the new
    // one.
    host.focusedTextControlSession.set(null)
  }

}
