// Stand-in for the text-buffer change and version types: plain classes shaped by their callers.
package com.jetbrains.rd.rdtext.intrinsics

enum class RdTextChangeKind { Insert, Remove, Replace, Reset }

data class RdTextChange(val kind: RdTextChangeKind, val startOffset: Int, val old: String, val new: String, val fullTextLength: Int)

val RdTextChange.delta: Int get() = new.length - old.length

data class TextBufferVersion(val master: Int, val slave: Int) {
  fun incrementMaster() = TextBufferVersion(master + 1, slave)
  fun incrementSlave() = TextBufferVersion(master, slave + 1)
}
