// Stand-in for the protocol framework's calls and tasks: an in-process replacement. The backend
// stand-in sets the handler; start queues it on the scheduler the call is bound to and the result
// arrives later; sync pumps that scheduler until the result or the timeout.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IScheduler

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: Throwable) : RdTaskResult<T>()

  fun unwrap(): T = when (this) {
    is Success -> value
    is Cancelled -> throw java.util.concurrent.CancellationException("Task cancelled")
    is Fault -> throw error
  }
}

/** The result is unset until the call answers; advise fires it once it is. */
interface IRdTask<out T> {
  val result: IOptPropertyView<RdTaskResult<T>>
}

interface IRdCall<in TReq, out TRes> {
  fun sync(request: TReq, timeouts: RpcTimeouts? = null): TRes
  fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler? = null): IRdTask<TRes>
  fun start(request: TReq, responseScheduler: IScheduler? = null): IRdTask<TRes> = start(Lifetime.Eternal, request, responseScheduler)
}

interface IRdEndpoint<TReq, TRes> {
  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>)
}

fun <TReq, TRes> IRdEndpoint<TReq, TRes>.set(handler: (TReq) -> TRes) =
  set { _, req -> RdTask<TRes>().also { task -> try { task.set(handler(req)) } catch (t: Throwable) { task.fault(t) } } }

/**
 * [scheduler] is the protocol's: the model that owns the call gives it. Without a handler the task
 * never completes.
 */
class RdCall<TReq, TRes>(var scheduler: IScheduler? = null) : IRdCall<TReq, TRes>, IRdEndpoint<TReq, TRes> {
  @Volatile private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  override fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) { this.handler = handler }

  override fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler?): IRdTask<TRes> {
    val task = RdTask<TRes>()
    val run = {
      val h = handler
      if (h != null && lifetime.isAlive) {
        val inner = h(lifetime, request)
        inner.result.advise(Lifetime.Eternal) { r -> task.result.set(r) }
      }
    }
    val s = scheduler ?: throw IllegalStateException("Call is not bound to a protocol")
    // A result wanted on the wire's own thread comes as from the other process, whatever this thread waits for.
    if (responseScheduler === com.jetbrains.rd.util.threading.SynchronousScheduler) java.util.concurrent.ForkJoinPool.commonPool().execute(run)
    else s.queue(run)
    return task
  }

  override fun sync(request: TReq, timeouts: RpcTimeouts?): TRes {
    val task = start(request)
    val deadline = System.currentTimeMillis() + (timeouts ?: RpcTimeouts.default).errorAwaitTime
    val s = scheduler!!
    while (task.result.valueOrNull == null && System.currentTimeMillis() < deadline) {
      if (s.isActive) pumpScheduler(s) else Thread.sleep(1)
    }
    return (task.result.valueOrNull ?: throw java.util.concurrent.TimeoutException("Sync call timed out")).unwrap()
  }

  companion object {
    /** Runs queued protocol work while a sync call waits on the scheduler's own thread. */
    @Volatile var pumpScheduler: (IScheduler) -> Unit = { it.flush() }
  }
}
