// Stand-in for a protocol model: a plain class shaped by its callers.
package com.jetbrains.rider.model

data class RdTextRange(val startOffset: Int, val endOffset: Int) {
  companion object
}
