// Stand-in for the IDE host API's immutable text with a mnemonic.
package com.intellij.openapi.util.text

class TextWithMnemonic private constructor(val text: String) {
  fun setMnemonicAt(index: Int) = TextWithMnemonic(text)

  companion object {
    @JvmStatic fun fromPlainText(text: String?) = TextWithMnemonic(text.orEmpty())
  }
}
