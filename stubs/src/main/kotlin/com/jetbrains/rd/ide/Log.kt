// Stand-in for the platform layer's versioned history (clipboard contents, document texts): a
// working replacement.
package com.jetbrains.rd.ide

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

/**
 * Values by version, in the order they were put. Entries older than the last version the other
 * side knows are dropped; a rollback drops the entries after the given version.
 */
class Log<V, T>(val name: String, initialVersion: V) {
  private val entries = ArrayList<Pair<V, T>>()

  fun put(version: V, value: T) { entries.add(version to value) }

  fun getValue(version: V): T? = entries.lastOrNull { it.first == version }?.second

  /** Versions rise in the order they are put, so "after" and "older" go by position. */
  fun rollbackHistoryToVersion(version: V) {
    val index = entries.indexOfLast { it.first == version }
    while (entries.size > index + 1) entries.removeAt(entries.size - 1)
  }

  fun updateLastKnownVersion(version: V) {
    val index = entries.indexOfLast { it.first == version }
    if (index > 0) entries.subList(0, index).clear()
  }

  override fun toString() = "Log($name, ${entries.size} entries)"
}

/** The text of a transferable, or null when it has none. */
fun getStringContent(content: Transferable): String? =
  try {
    if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) content.getTransferData(DataFlavor.stringFlavor) as? String else null
  }
  catch (e: Exception) {
    null
  }
