package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.ui.treeStructure.Tree
import javax.swing.tree.TreeModel

/**
 * A tree of grid lines; shown as a list, a row is as wide as the tree.
 */
class BeTree(model: TreeModel) : Tree(model) {
    var showAsList = false
}
