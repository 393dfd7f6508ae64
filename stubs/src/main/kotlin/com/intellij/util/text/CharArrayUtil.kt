// Stand-in for the IDE host API's immutable char sequences: a string-backed sequence with the
// sub-text and concatenation the project calls.
package com.intellij.util.text

abstract class ImmutableCharSequence : CharSequence {
  abstract fun subtext(start: Int, end: Int): ImmutableCharSequence
  abstract fun concat(sequence: CharSequence): ImmutableCharSequence
}

/**
 * Subtext and concat here copy the whole string; the host's immutable text shares tree parts
 * instead.
 */
private class StringSequence(private val text: String) : ImmutableCharSequence() {
  override val length: Int get() = text.length
  override fun get(index: Int) = text[index]
  override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = subtext(startIndex, endIndex)
  override fun subtext(start: Int, end: Int): ImmutableCharSequence = StringSequence(text.substring(start, end))
  override fun concat(sequence: CharSequence): ImmutableCharSequence = StringSequence(text + sequence)
  override fun equals(other: Any?) = other is StringSequence && other.text == text
  override fun hashCode() = text.hashCode()
  override fun toString() = text
}

object CharArrayUtil {
  @JvmStatic fun createImmutableCharSequence(sequence: CharSequence): ImmutableCharSequence =
    sequence as? ImmutableCharSequence ?: StringSequence(sequence.toString())
}
