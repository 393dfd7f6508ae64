// Stand-in for the IDE host API's small Swing components: titled separator, action button of a
// toolbar, and the editor text field's base (a panel whose focus target is itself).
package com.intellij.ui

import com.intellij.openapi.actionSystem.AnAction
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

/** A label followed by a line. */
open class TitledSeparator(text: String) : JPanel(BorderLayout()) {
  private val label = JLabel(text)
  var text: String
    get() = label.text
    set(value) { label.text = value }

  init {
    add(label, BorderLayout.WEST)
    add(JSeparator(), BorderLayout.CENTER)
  }
}

abstract class AnActionButton(text: String?) : AnAction(text)

open class EditorTextField : JPanel(BorderLayout()) {
  open val focusTarget: JComponent get() = this
}
