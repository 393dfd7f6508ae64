// Stand-in for the deferrable text buffer: local changes can be queued and sent later, in order.
package com.jetbrains.rd.rdtext.impl

import com.jetbrains.rd.rdtext.RdTextBuffer
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange

class RdDeferrableTextBuffer : RdTextBuffer() {
  private val queue = ArrayList<RdTextChange>()
  val isQueueEmpty: Boolean get() = queue.isEmpty()

  fun queue(change: RdTextChange) { queue.add(change) }

  fun flush() {
    val changes = queue.toList()
    queue.clear()
    changes.forEach { super.fire(it) }
  }

  override fun fire(value: RdTextChange) {
    check(queue.isEmpty()) { "Queued changes must be flushed first" }
    super.fire(value)
  }
}
