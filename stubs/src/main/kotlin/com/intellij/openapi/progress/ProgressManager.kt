// Stand-in for the IDE host API's progress manager: only the members the project calls.
package com.intellij.openapi.progress

object ProgressManager {
  @JvmStatic fun getInstance() = this
  @JvmStatic fun checkCanceled() {}

  fun <T, E : Exception> computePrioritized(computable: com.intellij.openapi.util.ThrowableComputable<T, E>): T = computable.compute()

  /** Runs the computation at once on the calling thread; this host shows no progress dialog. */
  fun <T, E : Exception> runProcessWithProgressSynchronously(computable: com.intellij.openapi.util.ThrowableComputable<T, E>, title: String,
                                                           canBeCanceled: Boolean, project: com.intellij.openapi.project.Project?): T = computable.compute()
}
