// Stand-in for the IDE host API's logger: only the members the project calls. Messages go to the
// log4j logger of the same name, where a test can attach an appender.
package com.intellij.openapi.diagnostic

class Attachment(val path: String, val displayText: String) {
  var isIncluded: Boolean = false
}

interface ExceptionWithAttachments {
  val attachments: Array<Attachment>
}

/** Carries the attachments given to [Logger.error] with the logged throwable. */
class RuntimeExceptionWithAttachments(message: String?, cause: Throwable?, override val attachments: Array<Attachment>) :
  RuntimeException(message, cause), ExceptionWithAttachments

class Logger private constructor(private val log: org.apache.log4j.Logger) {
  /** Makes the log4j loggers behind the host's loggers; set once, e.g. by a test framework. */
  interface Factory {
    fun getLoggerInstance(category: String): org.apache.log4j.Logger
  }

  companion object {
    @Volatile private var factory: Factory? = null
    @JvmStatic fun isInitialized() = factory != null
    @JvmStatic fun setFactory(factoryClass: Class<out Factory>) { factory = factoryClass.getDeclaredConstructor().newInstance() }
    @JvmStatic fun getInstance(category: String) = Logger(factory?.getLoggerInstance(category) ?: org.apache.log4j.Logger.getLogger(category))
    @JvmStatic fun getInstance(cls: Class<*>) = getInstance("#" + cls.name)
  }

  val isDebugEnabled: Boolean get() = log.isDebugEnabled
  val isTraceEnabled: Boolean get() = log.isTraceEnabled

  fun trace(message: String?) = log.trace(message)
  fun debug(message: String?) = log.debug(message)
  fun info(message: String?) = log.info(message)
  fun warn(message: String?) = log.warn(message)
  fun error(message: String?) = log.error(message)
  fun error(t: Throwable?) = log.error(t?.message ?: "", t)
  fun error(message: String?, t: Throwable?) = log.error(message, t)

  fun error(message: String?, t: Throwable?, vararg attachments: Attachment) =
    log.error(message, if (attachments.isEmpty()) t else RuntimeExceptionWithAttachments(message, t, arrayOf(*attachments)))

  fun assertTrue(value: Boolean, message: Any? = null): Boolean {
    if (!value) error("Assertion failed: ${message ?: ""}", AssertionError(message))
    return value
  }
}

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
