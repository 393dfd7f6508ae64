/*
 * Immutable request statuses, each made of one or two flags, where a Reverted or Cancelled flag is
 * paired with the phase it applies to. The constructor is private, so only the companion instances
 * exist. Transitions compare against those instances with the default identity equality, map each
 * allowed instance to another one, and throw IllegalStateException for any other input.
 */
package com.jetbrains.rdclient.requests.cwm

import com.intellij.util.SmartList

class RequestStatus private constructor(vararg form: Status) {
  companion object {
    private enum class Status {
      Pending,
      Executing,
      Reverted,
      Cancelled,
      Completed
    }

    val PENDING = RequestStatus(Status.Pending)
    val EXECUTING = RequestStatus(Status.Executing)
    val COMPLETED = RequestStatus(Status.Completed)

    val REVERTED_PENDING = RequestStatus(Status.Reverted, Status.Pending)
    val REVERTED_EXECUTING = RequestStatus(Status.Reverted, Status.Executing)

    val CANCELLED_PENDING = RequestStatus(Status.Cancelled, Status.Pending)
    val CANCELLED_EXECUTING = RequestStatus(Status.Cancelled, Status.Executing)
    val CANCELLED_COMPLETED = RequestStatus(Status.Cancelled, Status.Completed)
  }

  /**
   * Flags keep constructor order, so CANCELLED_PENDING prints as "Cancelled & Pending".
   */
  private val flags: SmartList<Status> = SmartList(*form)

  /**
   * True for EXECUTING, REVERTED_EXECUTING and CANCELLED_EXECUTING alike.
   */
  val isExecuting: Boolean
    get() = flags.contains(Status.Executing)

  val isCompleted: Boolean
    get() = flags.contains(Status.Completed)

  val isReverted: Boolean
    get() = flags.contains(Status.Reverted)

  /**
   * Reverting an already reverted, cancelled or completed status throws.
   */
  fun revert(): RequestStatus = when (this) {
    PENDING -> REVERTED_PENDING
    EXECUTING -> REVERTED_EXECUTING
    else -> error("revert is supported only for $PENDING and $EXECUTING, but got $this")
  }

  /**
   * Inverse of revert, so revert().undoRevert() returns the same instance it started from.
   */
  fun undoRevert(): RequestStatus = when (this) {
    REVERTED_PENDING -> PENDING
    REVERTED_EXECUTING -> EXECUTING
    else -> error("undo of revert is supported only for reverted status, but got $this")
  }

  /**
   * A cancelled status keeps its phase, and cancelling twice throws because no cancelled instance
   * is matched.
   */
  fun cancel(): RequestStatus = when (this) {
    PENDING -> CANCELLED_PENDING
    EXECUTING -> CANCELLED_EXECUTING
    COMPLETED -> CANCELLED_COMPLETED
    else -> error("cancel is supported only for $PENDING, $EXECUTING, $COMPLETED, but got $this")
  }

  override fun toString(): String {
    return flags.joinToString(" & ")
  }
}
