// Stand-in for the IDE host API's error reporter: it records the errors it is given, so a test
// can read them; auto-report is a setting of this host, off until set.
package com.intellij.diagnostic

import com.intellij.openapi.diagnostic.Attachment

class LogMessage(val throwable: Throwable, val message: String?, val allAttachments: List<Attachment>)

class MessagePool {
  private val errors = java.util.concurrent.CopyOnWriteArrayList<LogMessage>()

  fun addErrorMessage(message: LogMessage) { errors.add(message) }
  fun getFatalErrors(): List<LogMessage> = errors.toList()
  fun clearErrors() = errors.clear()

  companion object {
    private val instance = MessagePool()
    @JvmStatic fun getInstance() = instance
  }
}

object ExceptionAutoReportUtil {
  @Volatile var autoReportEnabled: Boolean = false
  @JvmStatic fun isAutoReportEnabled() = autoReportEnabled
}
