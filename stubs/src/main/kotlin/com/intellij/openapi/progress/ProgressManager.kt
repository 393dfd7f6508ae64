// Stand-in for the IDE host API's progress manager: only the members the project calls.
package com.intellij.openapi.progress

object ProgressManager {
  @JvmStatic fun checkCanceled() {}
}
