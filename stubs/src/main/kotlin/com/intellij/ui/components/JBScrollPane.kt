// Stand-in for the IDE host's scroll pane: a plain Swing one.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane(view: Component) : JScrollPane(view)
