// Stand-in for the IDE host API's UI DSL: a panel of rows, each row a line of components.
package com.intellij.ui.layout

import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

class Row(val panel: JPanel) {
  fun component(component: JComponent) = panel.add(component)
}

class LayoutBuilder(val panel: JPanel) {
  fun row(init: Row.() -> Unit) = panel.add(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).also { Row(it).init() })
}

fun panel(init: LayoutBuilder.() -> Unit): JPanel = JPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  LayoutBuilder(this).init()
}
