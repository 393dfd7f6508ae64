// Stand-in for the IDE host's pooled executors: daemon threads, at most the given number at once.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  @JvmStatic fun createBoundedApplicationPoolExecutor(name: String, maxThreads: Int): ExecutorService =
    Executors.newFixedThreadPool(maxThreads) { Thread(it, name).apply { isDaemon = true } }
}
