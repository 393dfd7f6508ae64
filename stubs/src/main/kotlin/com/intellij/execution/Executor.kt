// Stand-in for the IDE host API's run executors: only the members the project calls.
package com.intellij.execution

abstract class Executor {
  companion object {
    /** Long action names are cut to 40 characters with an ellipsis. */
    @JvmStatic fun shortenNameIfNeeded(name: String): String = if (name.length > 40) name.take(39) + "\u2026" else name
  }
}
