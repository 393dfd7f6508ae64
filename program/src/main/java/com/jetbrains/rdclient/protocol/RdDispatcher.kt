/*
 * Queues actions from any thread and runs them on the UI thread in batches, through invokeLater
 * under the currently permitted modality and a skip condition. processingInProgress, guarded by
 * lock, keeps more than one flush from being posted by repostConditionally. suppressRequests
 * pauses draining until every suppressing lifetime ends. allowedOnThisThread lets a background
 * thread count as active. Modality updates arriving through viewPermittedModality replace
 * currentModalityAndCondition and repost the flush.
 */
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Condition
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.collections.CountingSet
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

open class RdDispatcher(lifetime: Lifetime) : IRdDispatcher {
  protected val LOG = Logger.getInstance(RdDispatcher::class.java)
  private val requests = LinkedBlockingQueue<() -> Unit>()

  override val backgroundScheduler : IScheduler = SingleThreadScheduler(lifetime, "BackgroundScheduler")

  /**
   * Pairs the none modality with a condition that becomes true once the dispatcher lifetime ends,
   * so a flush posted after that is skipped.
   */
  protected val DEFAULT : ModalityStateWithCondition = ModalityStateWithCondition(ApplicationManager.getApplication().noneModalityState, Condition<Any> { lifetime.isNotAlive })
  @Volatile var currentModalityAndCondition = DEFAULT
  private var processingInProgress : Boolean = false
  protected val lock = Object()

  private fun createOrDefault(lt : Lifetime, modalityState: ModalityState) : ModalityStateWithCondition {
    // Any other modality gets its own condition tied to lt, the lifetime that came with that
    // modality.
    return if (ApplicationManager.getApplication().noneModalityState != modalityState) {
      ModalityStateWithCondition(modalityState, Condition<Any> { lt.isNotAlive })
    } else {
      DEFAULT
    }
  }

  private val flushAllRunnable = Runnable { flushAll() }

  init {
    ApplicationManager.getApplication().invokeLater(Runnable {
      // The callback swaps in the new modality target and reposts, so queued requests continue
      // under it.
      IPermittedModalities.getInstance().viewPermittedModality(lifetime) { lt, modalityState ->
        currentModalityAndCondition = createOrDefault(lt, modalityState)
        repost()
      }
    })
  }

  override fun flush() {
    flushAll()
  }

  override fun assertThread(debugInfo: Any?) = if (!isActive)
    LOG.error("Must be executed on UI thread", IllegalStateException("|E| Wrong thread $debugInfo"))
  else Unit

  override val isActive: Boolean
    get() {
      val app = ApplicationManager.getApplication()
      // Besides the dispatch thread, a thread counts as active while its count from
      // allowBackgroundThreadAndSuppressPumping is above zero.
      return app.isDispatchThread || synchronized(lock) { allowedOnThisThread[Thread.currentThread()] > 0 }
    }

  override fun pumpProtocolQueue(condition: () -> Boolean) {
    assertThread()
    // Polling with a 10 ms timeout rechecks condition even when the queue stays empty, and a
    // failing action is logged without stopping the loop.
    while (condition()) {
      try {
        requests.poll(10, TimeUnit.MILLISECONDS)?.invoke()

      } catch(t: Throwable) {
        LOG.error(t)
      }
    }
  }

  private fun flushAll() {
    assertThread()
    // Taken once per run, so the 50 ms check fires when the requests run together take that long.
    val startTime = System.currentTimeMillis()
    while (true) {
      try {
        synchronized(lock) {
          // Clearing the flag under lock before returning lets the next queue call post a fresh
          // flush.
          if (suppressRequests > 0 || requests.size == 0) {
            processingInProgress = false
            return
          }
        }
        requests.poll()?.let {
          val old = ModalityState.current()
          it()
          // the action changed the modality: continue in a new invokeLater under the current modality
          val isModalityChanged = old != ModalityState.current()
          // For example, if the action opens a modal dialog, the remaining requests are reposted
          // under currentModalityAndCondition instead of running inside the dialog's modality.
          if (isModalityChanged) {
            synchronized(lock) {
              processingInProgress = false
            }
            repost()
            break
          }
        }

        // reschedule once the run has taken longer than 50ms
        if (System.currentTimeMillis() - startTime > 50) {
          synchronized(lock) {
            processingInProgress = false
          }
          repost()
          break
        }

      } catch(t: Throwable) {
        LOG.error(t)
      }
    }
  }

  private val allowedOnThisThread = CountingSet<Thread>()
  /**
   * Nested calls stack because CountingSet counts per thread, and pumping stays suppressed for the
   * same lifetime.
   */
  override fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime) {
    suppressPumping(lifetime)
    val currentThread = Thread.currentThread()
    lifetime.bracket(
            {
              synchronized(lock, { allowedOnThisThread.add(currentThread, 1) })
            },
            {
              synchronized(lock, { allowedOnThisThread.add(currentThread, -1) })
            }
    )
  }

  override fun queue(action: () -> Unit) {
    requests.add(action)
    repostConditionally()
  }

  private var suppressRequests = 0

  /**
   * A counter lets suppressions nest, and when the last one ends, repostConditionally starts
   * draining whatever was queued meanwhile.
   */
  open fun suppressPumping(lifetime: Lifetime) {
    lifetime.bracket(
            {
              synchronized(lock, { suppressRequests++ })
            },
            {
              synchronized(lock, { suppressRequests-- })
              repostConditionally()
            })

  }

  fun repostConditionally() {
    synchronized(lock) {
      // Skips posting while suppressed, while empty, or while a flush is already pending.
      if (suppressRequests > 0 || requests.size == 0 || processingInProgress) {
        return
      }
    }

    repost()
  }

  open fun repost() {
    // The flag is set before invokeLater, so a concurrent queue call sees it and does not post a
    // second flush.
    synchronized(lock) { processingInProgress = true }

    // flushAll runs later on the UI thread under the current modality, skipped once the condition is met
    val (modality, condition) = currentModalityAndCondition
    ApplicationManager.getApplication().invokeLater(flushAllRunnable, modality, condition)
  }

  companion object {
    val LOG: Logger = Logger.getInstance(RdDispatcher::class.java)
  }
}
