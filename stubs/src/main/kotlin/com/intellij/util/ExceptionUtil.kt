// Stand-in for the IDE host API's exception helpers: only the members the project calls.
package com.intellij.util

object ExceptionUtil {
  @JvmStatic fun currentStackTrace(): String = Throwable().stackTraceToString()

  /** Every throwable of [klass] in the cause chain of [e] (itself included) and among their suppressed ones. */
  @JvmStatic fun <T> findCauseAndSuppressed(e: Throwable?, klass: Class<T>): List<T> {
    val result = ArrayList<T>()
    val seen = HashSet<Throwable>()
    fun visit(t: Throwable?) {
      if (t == null || !seen.add(t)) return
      if (klass.isInstance(t)) result.add(klass.cast(t))
      t.suppressed.forEach { visit(it) }
      visit(t.cause)
    }
    visit(e)
    return result
  }
}
