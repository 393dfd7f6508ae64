// Stand-in for the text-buffer change and version types: plain classes shaped by their callers.
package com.jetbrains.rd.rdtext.intrinsics

enum class RdTextChangeKind { Insert, InsertLeftSide, InsertRightSide, Remove, Replace, Reset, PromoteVersion }

data class RdTextChange(val kind: RdTextChangeKind, val startOffset: Int, val old: String, val new: String, val fullTextLength: Int)

fun RdTextChange.delta(): Int = new.length - old.length

data class TextBufferVersion(val master: Int, val slave: Int) : Comparable<TextBufferVersion> {
  override fun compareTo(other: TextBufferVersion) = compareValuesBy(this, other, { it.master }, { it.slave })

  fun incrementMaster() = TextBufferVersion(master + 1, slave)
  fun incrementSlave() = TextBufferVersion(master, slave + 1)
}
