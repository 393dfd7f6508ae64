package com.jetbrains.rdclient.diagnostics

import org.apache.log4j.spi.Filter
import org.apache.log4j.spi.LoggingEvent

class StructuredLogFilter : Filter() {
  // Only messages ending with the zero-width marker pass on to further filters
  override fun decide(event: LoggingEvent): Int {
    val message = event.message
    // Non-String messages are always denied. NEUTRAL defers the decision to later filters.
    return if (message is String && message.endsWith("\u200B\u200C\u200B")) Filter.NEUTRAL else Filter.DENY
  }
}
