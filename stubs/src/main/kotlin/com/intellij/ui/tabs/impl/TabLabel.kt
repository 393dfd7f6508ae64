// Stand-in for the IDE host's editor tab label.
package com.intellij.ui.tabs.impl

open class TabLabel : javax.swing.JPanel()
