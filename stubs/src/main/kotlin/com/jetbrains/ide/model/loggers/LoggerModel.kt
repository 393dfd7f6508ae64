// Stand-in for the protocol model of the backend's log: a plain class shaped by its callers; one
// instance per protocol.
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal

enum class LogEntryType { ERROR, WARN, INFO, VERBOSE, TRACE }

data class LogEntry(val severity: LogEntryType, val logMessage: String, val logMessageWithSensitiveData: String)

class LoggerModel private constructor() {
  val message = Signal<LogEntry>()
  /** The categories the backend traces. */
  val traceCategories = com.jetbrains.rd.framework.impl.RdOptionalProperty<List<String>>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(LoggerModel::class.java) { LoggerModel() }
  }
}
