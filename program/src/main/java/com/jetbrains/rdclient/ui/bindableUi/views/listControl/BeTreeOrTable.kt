package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellEditor
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * The grid's lines as rows: a BeTree for a one-column grid, else a BeTreeTable with the columns
 * sized by a TableCellSizeAdjuster. Each row is a node holding its line and a lifetime that ends
 * when the line is removed. The hovered row is selected.
 */
fun BeTreeOrTable(lifetime: Lifetime, viewModel: BeTreeGrid, project: Project): JComponent {
  val alignments = viewModel.columns.map { it.alignment }
  val renderer = RdCellRenderer(project, false, alignments)
  val columns = viewModel.columns.mapIndexed { i, column -> TreeGridListColumn(project, renderer, column, i, alignments) }.toTypedArray()
  val root = DefaultMutableTreeNode()
  val model = ListTreeTableModelOnColumns(root, columns)

  val tree: JTree
  val component: JComponent
  if (columns.size == 1) {
    val beTree = BeTree(model).apply {
      showAsList = viewModel.showAsList
      isRootVisible = false
      cellRenderer = renderer
      cellEditor = RdCellEditor(project, this, alignments)
      isEditable = true
      addMouseMotionListener(TreeMouseMotionListener(this))
      bindProgress(lifetime, viewModel.progress) { setPaintBusy(it) }
      emptyText.bindToBeEmptyText(lifetime, viewModel.emptyText)
    }
    columns.forEach { it.tree = beTree }
    tree = beTree
    component = beTree
  } else {
    val table = BeTreeTable(lifetime, model, viewModel.showAsList, columns, viewModel)
    table.tree.cellRenderer = renderer
    table.addMouseMotionListener(TreeTableMouseMotionListener(table))
    TableCellSizeAdjuster(table, { table.parent?.width ?: table.width }, 0)
    columns.forEach { it.tree = table.tree }
    tree = table.tree
    component = table
  }

  viewModel.lines.view(lifetime) { lineLifetime, (index, line) ->
    val node = DefaultMutableTreeNode(TreeGridUserObject(lineLifetime.createNested(), line))
    model.insertNodeInto(node, root, index)
    // The hidden root is a leaf until its first child, so it is expanded only now.
    tree.expandPath(TreePath(root))
    lineLifetime.onTermination { model.removeNodeFromParent(node) }
  }
  return component
}

/**
 * Calls [setBusy] with each value of [progress] while the lifetime lasts.
 */
fun bindProgress(lifetime: Lifetime, progress: IPropertyView<Boolean>, setBusy: (Boolean) -> Unit) = progress.advise(lifetime, setBusy)

/**
 * The grid answers no data of its own beyond what its table answers; asked ids are traced with the
 * grid's control id.
 */
fun tableGetData(component: JComponent, controlId: String, dataId: String, logger: Logger): Any? {
  if (logger.isTraceEnabled) logger.trace("getData $dataId for grid '$controlId' (${component.javaClass.simpleName})")
  return null
}
