package com.jetbrains.rdclient.requests.cwm

import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import java.util.concurrent.atomic.AtomicInteger

abstract class FrontendAsyncRequest {
  /**
   * The id is fixed at construction and appears in toString as "ClassName#id".
   */
  val id = nextRequestId()

  abstract fun conflictWith(patch: RdPatch): Boolean

  abstract fun undo()
  abstract fun redo(): Boolean

  abstract fun createRdRequest(): RdRequest

  var status: RequestStatus = RequestStatus.PENDING

  var retryCounter = 0

  /**
   * Batching is off by default; subclasses override this to opt in.
   */
  open val isBatchingAllowed: Boolean = false

  override fun toString(): String {
    return "${this::class.simpleName}#$id"
  }
}

private val lastRequestId = AtomicInteger()

/**
 * Ids rise by one from 1 across all requests, so responses can be matched to the queue.
 */
fun nextRequestId(): Int = lastRequestId.incrementAndGet()
