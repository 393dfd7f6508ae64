// Stand-in for the protocol framework's task and timeouts: an in-process replacement.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult

class RdTask<T> : IRdTask<T> {
  override val result = RdOptionalProperty<RdTaskResult<T>>()

  fun set(value: T) { result.set(RdTaskResult.Success(value)) }
  fun fault(error: Throwable) { result.set(RdTaskResult.Fault(error)) }
}

/** Starts the call and runs [onSuccess] with its result when it succeeds. */
fun <TReq, TRes> com.jetbrains.rd.framework.IRdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) {
  start(request).result.advise(com.jetbrains.rd.util.lifetime.Lifetime.Eternal) { r ->
    if (r is RdTaskResult.Success) onSuccess(r.value)
  }
}

class RpcTimeouts(val warnAwaitTime: Long, val errorAwaitTime: Long) {
  companion object {
    val default = RpcTimeouts(200, 3000)
    val longRunning = RpcTimeouts(10000, 30000)
  }
}
