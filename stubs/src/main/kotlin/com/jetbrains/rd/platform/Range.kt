// Stand-in for the platform layer's offset range.
package com.jetbrains.rd.platform

data class Range(val start: Int, val end: Int) {
  val isNormalized: Boolean get() = start <= end

  companion object {
    /** The result of shifting a range that an edit destroyed. */
    @JvmField val InvalidRange = Range(-1, -1)
    val invalidRange: Range get() = InvalidRange
  }
}
