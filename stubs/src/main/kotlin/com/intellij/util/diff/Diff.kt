// Stand-in for the IDE host API's diff: the changes between two sequences, by their longest common
// subsequence.
package com.intellij.util.diff

class FilesTooBigForDiffException : Exception("Too big to diff")

object Diff {
  /**
   * A linked list of changes: at line0 of [before] and line1 of [after], [deleted] items go and
   * [inserted] come; null when the sequences are equal.
   */
  class Change(@JvmField val line0: Int, @JvmField val line1: Int, deleted: Int, @JvmField val inserted: Int, @JvmField var link: Change?)

  @JvmStatic
  fun <T> buildChanges(before: Array<T>, after: Array<T>): Change? {
    val n = before.size
    val m = after.size
    if (n.toLong() * m > 10_000_000L) throw FilesTooBigForDiffException()
    val lcs = Array(n + 1) { IntArray(m + 1) }
    for (i in n - 1 downTo 0) for (j in m - 1 downTo 0)
      lcs[i][j] = if (before[i] == after[j]) lcs[i + 1][j + 1] + 1 else maxOf(lcs[i + 1][j], lcs[i][j + 1])

    val changes = ArrayList<Change>()
    var i = 0
    var j = 0
    while (i < n || j < m) {
      if (i < n && j < m && before[i] == after[j]) { i++; j++; continue }
      val start0 = i
      val start1 = j
      while ((i < n || j < m) && !(i < n && j < m && before[i] == after[j])) {
        if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) j++ else i++
      }
      changes.add(Change(start0, start1, i - start0, j - start1, null))
    }
    for (k in 0 until changes.size - 1) changes[k].link = changes[k + 1]
    return changes.firstOrNull()
  }
}
