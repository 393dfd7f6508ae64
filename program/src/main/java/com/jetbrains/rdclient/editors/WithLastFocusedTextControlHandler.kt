/*
 * Adapts a three-argument handler into the function type taking a lifetime and a TextControlTuple.
 */
package com.jetbrains.rdclient.editors

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.LastFocusedTextControl
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlTuple

internal class WithLastFocusedTextControlHandler(private val handler: (Lifetime, TextControlId, LastFocusedTextControl) -> Unit) : (Lifetime, TextControlTuple) -> Unit {
  override fun invoke(lifetime: Lifetime, tuple: TextControlTuple) {
    // Splits the tuple into its id and text control and passes the lifetime through unchanged.
    handler(lifetime, tuple.id, tuple.textControl)
  }
}
