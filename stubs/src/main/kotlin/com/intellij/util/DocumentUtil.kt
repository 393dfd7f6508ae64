// Stand-in for the IDE host API's document helpers: runs the change at once (no undo here).
package com.intellij.util

object DocumentUtil {
  @JvmStatic fun writeInRunUndoTransparentAction(runnable: Runnable) = runnable.run()
}
