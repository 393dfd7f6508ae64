// Stand-in for the IDE host API's immutable text with a mnemonic index.
package com.intellij.openapi.util.text

class TextWithMnemonic private constructor(val text: String, val mnemonicIndex: Int) {
  fun setMnemonicAt(index: Int) = TextWithMnemonic(text, index)
  val mnemonic: Int get() = if (mnemonicIndex in text.indices) text[mnemonicIndex].uppercaseChar().code else 0

  companion object {
    @JvmStatic fun fromPlainText(text: String?) = TextWithMnemonic(text.orEmpty(), -1)
  }
}
