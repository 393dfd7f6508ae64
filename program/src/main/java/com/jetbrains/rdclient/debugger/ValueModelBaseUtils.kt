/*
 * Turns a debugger value sent over the protocol into a presentation on an IDE value node.
 * computePresentation renders the value's parts in order, each through the renderer call that
 * matches its kind. truncateToMaxLength trims each part to what is left of a shared 1000-character
 * budget, so the combined text stops at that length.
 */
package com.jetbrains.rdclient.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.jetbrains.ide.model.codeWithMe.ValueModelBase
import com.jetbrains.ide.model.codeWithMe.ValuePresentationPartKind
import com.jetbrains.ide.model.codeWithMe.ValuePropertiesModelBase

import javax.swing.Icon
import kotlin.math.min

/**
 * Returns the prefix of value that fits in what remains of the 1000-character budget after
 * currentLength characters. For example, currentLength 990 and a 25-character value give the first
 * 10 characters, and currentLength 1000 or more gives an empty string.
 */
private fun truncateToMaxLength(value: String, currentLength: Int): String {
  val maxPresentationLength = 1000
  if (currentLength >= maxPresentationLength) return ""
  return value.substring(0, min(value.length, maxPresentationLength - currentLength))
}

fun computePresentation(node: XValueNode, icon: Icon?, objectPropertiesProxy: ValuePropertiesModelBase, hideType: Boolean = false) {
  node.setPresentation(icon, object : XValuePresentation() {
    override fun renderValue(renderer: XValueTextRenderer) {
      var charsConsumed = 0
      objectPropertiesProxy.value.forEach {
        // return@forEach only ends this lambda call, so once the budget is spent the remaining
        // parts are still visited but skipped.
        if (charsConsumed >= 1000) return@forEach
        val value = truncateToMaxLength(it.value, charsConsumed)

        when (it.kind) {
          ValuePresentationPartKind.Default -> renderer.renderValue(value)
          ValuePresentationPartKind.Comment -> renderer.renderComment(value)
          ValuePresentationPartKind.String -> renderer.renderStringValue(value, "\"", 1000)
          ValuePresentationPartKind.Error -> renderer.renderError(value)
          ValuePresentationPartKind.Numerical -> renderer.renderNumericValue(value)
          ValuePresentationPartKind.Keyword -> renderer.renderKeywordValue(value)
          ValuePresentationPartKind.SpecialSymbol -> renderer.renderSpecialSymbol(value)
          else -> {
            Logger.getInstance(ValueModelBase::class.java).error("Unknown value presentation type: ${it.kind}")
            renderer.renderValue(value)
          }
        }
        // in case we are limiting length, to know how much of the initial value we're using.
        charsConsumed += value.length
      }
    }

    override fun getType(): String? {
      return if (hideType) null else objectPropertiesProxy.type
    }
  }, objectPropertiesProxy.hasChildren)
}
