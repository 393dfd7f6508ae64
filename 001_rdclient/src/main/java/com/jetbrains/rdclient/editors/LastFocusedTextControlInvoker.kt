package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlTuple

/**
 * Unpacks a TextControlTuple into its id and textControl and passes both to the handler.
 */
private class LastFocusedTextControlInvoker(private val handler: (Lifetime, TextControlId, Editor) -> Unit) : (Lifetime, TextControlTuple) -> Unit {
  override fun invoke(lt: Lifetime, v: TextControlTuple) {
    handler(lt, v.id, v.textControl)
  }
}
