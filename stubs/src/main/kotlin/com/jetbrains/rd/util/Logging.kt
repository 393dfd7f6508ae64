// Stand-in for the reactive framework's logging: loggers by category over log4j.
package com.jetbrains.rd.util

enum class LogLevel { Trace, Debug, Info, Warn, Error, Fatal }

class Logger(private val log: org.apache.log4j.Logger) {
  fun log(level: LogLevel, message: Any?, throwable: Throwable?) = log.log(when (level) {
    LogLevel.Trace -> org.apache.log4j.Level.TRACE
    LogLevel.Debug -> org.apache.log4j.Level.DEBUG
    LogLevel.Info -> org.apache.log4j.Level.INFO
    LogLevel.Warn -> org.apache.log4j.Level.WARN
    LogLevel.Error -> org.apache.log4j.Level.ERROR
    LogLevel.Fatal -> org.apache.log4j.Level.FATAL
  }, message, throwable)
}

/**
 * Always log4j here; rd picks its logger factory at run time.
 */
fun getLogger(category: String) = Logger(org.apache.log4j.Logger.getLogger(category))
