// Stand-in for the IDE host's completion service and camel-hump prefix matcher.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.CompletionProcess
import com.intellij.codeInsight.completion.CompletionProgressIndicator
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.PrefixMatcher

class CompletionServiceImpl : CompletionService() {
  @Volatile private var current: CompletionProgressIndicator? = null
  override val currentCompletion: CompletionProcess? get() = current

  companion object {
    @JvmStatic val instance = CompletionServiceImpl()
    @JvmStatic fun getCurrentCompletionProgressIndicator(): CompletionProgressIndicator? = instance.current
    internal fun completionStarted(indicator: CompletionProgressIndicator) { instance.current = indicator }
    internal fun completionFinished(indicator: CompletionProgressIndicator) { if (instance.current === indicator) instance.current = null }
  }
}

/**
 * Matches names whose words start with the prefix's chars, ignoring case: "fB" matches "fooBar" and
 * "foo_bar"; each prefix char continues the current word or starts a later one.
 */
class CamelHumpMatcher @JvmOverloads constructor(prefix: String, private val caseSensitive: Boolean = false) : PrefixMatcher(prefix) {
  override fun prefixMatches(name: String): Boolean = matches(name, 0, 0)

  private fun same(a: Char, b: Char) = a == b || (!caseSensitive && a.equals(b, ignoreCase = true))

  private fun isWordStart(name: String, i: Int) =
    i == 0 || name[i].isUpperCase() && !name[i - 1].isUpperCase() || !name[i - 1].isLetterOrDigit() && name[i].isLetterOrDigit()

  private fun matches(name: String, pi: Int, ni: Int): Boolean {
    if (pi == prefix.length) return true
    if (ni > name.length) return false
    val c = prefix[pi]
    if (ni < name.length && (pi > 0 || isWordStart(name, ni)) && same(name[ni], c) && matches(name, pi + 1, ni + 1)) return true
    for (j in ni + 1 until name.length) {
      if (isWordStart(name, j) && same(name[j], c) && matches(name, pi + 1, j + 1)) return true
    }
    return false
  }

  /**
   * 0 when the name does not match; from 1000 up otherwise: +50 when it starts with the prefix
   * ignoring case, +50 more with the same case, +50 more when it equals the prefix.
   */
  override fun matchingDegree(string: String): Int {
    if (!prefixMatches(string)) return 0
    var degree = 1000
    if (string.startsWith(prefix, ignoreCase = true)) degree += 50
    if (string.startsWith(prefix)) degree += 50
    if (string.equals(prefix, ignoreCase = true)) degree += 50
    return degree
  }

  override fun cloneWithPrefix(prefix: String) = CamelHumpMatcher(prefix, caseSensitive)
  override fun toString() = prefix
}
