// Stand-in for the IDE host API's tree inside a tree table.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.treeStructure.Tree
import javax.swing.tree.TreeModel

open class TreeTableTree(model: TreeModel, val treeTable: TreeTable) : Tree(model)
