// Stand-in for the IDE host's containers: a map keeping its latest entries up to a size, and a
// queue that hands runnables over to the UI thread.
package com.intellij.util.containers

class FixedHashMap<K, V>(private val maxSize: Int) : java.util.LinkedHashMap<K, V>() {
  override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > maxSize
}

class TransferToEDTQueue private constructor() {
  fun offer(runnable: Runnable): Boolean { javax.swing.SwingUtilities.invokeLater(runnable); return true }

  companion object {
    @JvmStatic fun createRunnableMerger(name: String, maxUnitSize: Int) = TransferToEDTQueue()
  }
}
