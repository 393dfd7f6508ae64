// Stand-in for the protocol framework's task and timeouts: an in-process replacement.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult

class RdTask<T> : IRdTask<T> {
  override val result = RdOptionalProperty<RdTaskResult<T>>()

  fun set(value: T) { result.set(RdTaskResult.Success(value)) }
  fun fault(error: Throwable) { result.set(RdTaskResult.Fault(error)) }
}

class RpcTimeouts(val warnAwaitTime: Long, val errorAwaitTime: Long) {
  companion object {
    val default = RpcTimeouts(200, 3000)
    val longRunning = RpcTimeouts(10000, 30000)
  }
}
