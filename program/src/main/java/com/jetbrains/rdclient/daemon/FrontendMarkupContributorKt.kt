package com.jetbrains.rdclient.daemon

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rider.model.RdMarkupModel

fun FrontendMarkupContributor.bind(lifetime: Lifetime, protocolMarkup: RdMarkupModel) {
  protocolMarkup.highlightersRemoved.advise(lifetime) { highlightersRemoved(it.elements) }
  protocolMarkup.highlightersAdded.advise(lifetime) { highlightersAdded(it.elements) }
  protocolMarkup.highlightersUpdated.advise(lifetime) { highlightersUpdated(it.elements) }
  // Flush everything queued once suppression is released.
  this.suppressor.released(lifetime) { flushHighlighters() }
  // When the binding ends, all highlighters this contributor tracks leave the markup.
  lifetime.onTermination { removeAllHighlighters() }
}
