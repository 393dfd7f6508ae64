// Stand-in for the IDE host API's status (empty) text: primary and secondary fragments, some of
// them links that run their listener when clicked.
package com.intellij.util.ui

import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

/**
 * Unlike the IDE's abstract StatusText, which is bound to an owner component and paints itself,
 * this stub has no owner and only records the fragments.
 */
open class StatusText {
  class Fragment(val text: String, val attributes: SimpleTextAttributes, val listener: ActionListener?, val secondary: Boolean) {
    fun click() = listener?.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, text))
  }
  val fragments = ArrayList<Fragment>()
  val text: String get() = fragments.filter { !it.secondary }.joinToString("") { it.text }

  fun clear(): StatusText = apply { fragments.clear() }
  fun setText(text: String): StatusText = clear().appendText(text)
  fun appendText(text: String): StatusText = appendText(text, DEFAULT_ATTRIBUTES, null)
  fun appendText(text: String, attributes: SimpleTextAttributes, listener: ActionListener?): StatusText =
    apply { fragments.add(Fragment(text, attributes, listener, false)) }
  fun appendSecondaryText(text: String, attributes: SimpleTextAttributes, listener: ActionListener?): StatusText =
    apply { fragments.add(Fragment(text, attributes, listener, true)) }

  companion object {
    @JvmField val DEFAULT_ATTRIBUTES = SimpleTextAttributes.GRAYED_ATTRIBUTES
    @JvmStatic fun getDefaultEmptyText() = "Nothing to show"
  }
}
