// Stand-in for the IDE host API's tree table.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.table.JBTable

open class TreeTable : JBTable()
