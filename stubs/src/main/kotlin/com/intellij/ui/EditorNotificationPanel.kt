// Stand-in for the IDE host API's editor notification panel: a message with clickable links.
package com.intellij.ui

import javax.swing.JLabel
import javax.swing.JPanel

class HyperlinkLabel(text: String, private val action: Runnable) : JLabel(text) {
  fun doClick() = action.run()
}

open class EditorNotificationPanel : JPanel() {
  private val label = JLabel().also { add(it) }
  val text: String get() = label.text

  fun setText(text: String) { label.text = text }

  fun createActionLabel(text: String, action: Runnable): HyperlinkLabel = HyperlinkLabel(text, action).also { add(it) }

  val links: List<HyperlinkLabel> get() = components.filterIsInstance<HyperlinkLabel>()
}
