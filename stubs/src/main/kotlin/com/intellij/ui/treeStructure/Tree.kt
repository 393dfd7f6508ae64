// Stand-in for the IDE host API's tree: a Swing tree with an empty text drawn when it has no rows.
package com.intellij.ui.treeStructure

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel = DefaultTreeModel(null)) : JTree(model) {
  val emptyText = StatusText()

  fun setPaintBusy(busy: Boolean) {}

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (rowCount == 0) g.drawString(emptyText.text, 8, 16)
  }
}
