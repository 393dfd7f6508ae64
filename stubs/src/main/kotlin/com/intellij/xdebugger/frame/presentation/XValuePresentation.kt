// Stand-in for the IDE host's value presentation: a value renders itself as parts into a renderer.
package com.intellij.xdebugger.frame.presentation

abstract class XValuePresentation {
  interface XValueTextRenderer {
    fun renderValue(value: String)
    fun renderStringValue(value: String, additionalSpecialCharsToHighlight: String?, maxLength: Int)
    fun renderNumericValue(value: String)
    fun renderKeywordValue(value: String)
    fun renderComment(comment: String)
    fun renderSpecialSymbol(symbol: String)
    fun renderError(error: String)
  }

  abstract fun renderValue(renderer: XValueTextRenderer)
  open fun getType(): String? = null
}
