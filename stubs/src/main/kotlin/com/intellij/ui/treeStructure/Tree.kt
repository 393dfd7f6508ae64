// Stand-in for the IDE host API's tree.
package com.intellij.ui.treeStructure

import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel = DefaultTreeModel(null)) : JTree(model)
