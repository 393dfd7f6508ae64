/*
 * Forwards each change of the markup model's daemon state to a callback for as long as the given
 * lifetime lives.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdMarkupModel

class TooltipInvalidationContext(private val markupModel: RdMarkupModel) {
  fun invalidated(lifetime: Lifetime, action: () -> Unit) {
    markupModel.daemon.state.advise(lifetime) {
      action()
    }
  }
}
