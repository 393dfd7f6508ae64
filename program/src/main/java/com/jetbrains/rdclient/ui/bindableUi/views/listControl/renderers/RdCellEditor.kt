/*
 * Acts as a Swing cell editor for both tables and trees, building each editor component with a new
 * BeGridRenderer from the cell's BeControl. Table cells use the value directly, falling back to a
 * BeSpacer. Tree cells render the first column element of the node's tree-grid user object.
 * isCellEditable builds the editor for the clicked node, lays it out briefly inside the tree,
 * finds the deepest component under the pointer and checks its ancestors for the editable client
 * property. Non-mouse events, or a null tree, always allow editing.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.intellij.util.ui.AbstractTableCellEditor
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.treeGridUserObject
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.pathToRoot

import java.awt.Component
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.util.EventObject

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellEditor

import sun.awt.AWTAccessor

class RdCellEditor(
  private val project: Project,
  private val tree: JTree?, private val columnAlignments: List<BeAlignment>) : AbstractTableCellEditor(), TreeCellEditor {
  val logger = Logger.getInstance(RdCellEditor::class.java)

  override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    val renderer = BeGridRenderer(project)

    // Any value that is not a BeControl, including null, is edited as an empty BeSpacer.
    val control = ((value as? BeControl) ?: BeSpacer())
    val cellSettings =
      RdCellSettings(true, true, true, true)
    // columnAlignments needs an entry for every column index, or the lookup throws.
    val component = renderer.reset(control, cellSettings, table, columnAlignments[column])

    return component ?: JLabel("Error")
  }

  override fun getTreeCellEditorComponent(tree: JTree?, value: Any?, isSelected: Boolean, isExpanded: Boolean, isLeaf: Boolean, row: Int): Component {
    hackTreeForEditors(tree)

    // The cast throws ClassCastException if the tree holds nodes of another type.
    val treeNode: DefaultMutableTreeNode = (value as DefaultMutableTreeNode)
    val userObject = treeNode.treeGridUserObject()

    val renderer = BeGridRenderer(project, tree = tree)
    val component = renderer.reset(
      userObject.line.columnElements[0] as BeControl, RdCellSettings(true, true, true, true),
      tree, columnAlignments[0]
    )

    return component ?: JLabel("Error")
  }

  override fun isCellEditable(e: EventObject?): Boolean {
    val treeNonNull = tree
    if (treeNonNull != null) {
      val event = e as? MouseEvent
      if (event != null) {
        val path = treeNonNull.getClosestPathForLocation(event.x, event.y)
        // A path with no bounds cannot be hit-tested, so editing is not started.
        val nodeBounds = treeNonNull.getPathBounds(path) ?: return false
        val row = treeNonNull.getRowForPath(path)
        // The editor is built with isSelected true and not expanded, purely to probe which child
        // lies under the pointer.
        val editingComponent: Component = getTreeCellEditorComponent(
          treeNonNull,
          path.lastPathComponent,
          true,
          false,
          false,
          row
        )
        val activeComponent =
          getDeepestEditorComponentByEvent(treeNonNull, editingComponent, nodeBounds, event)
        if (activeComponent != null) {
          return activeComponent.checkIsEditable(treeNonNull)
        }

        // return false so we don't initiate editing
        return false
      }

      // Events other than mouse events always start editing
      return true
    }

    return true
  }

  private fun JComponent.checkIsEditable(root: JComponent): Boolean {
    // Checks every JComponent from this one up to the root; one ancestor with isEditableKey set to
    // true is enough. For example, a plain label inside an editable panel returns true.
    return pathToRoot(root)
      .mapNotNull { it as? JComponent }
      .fold(false) { acc, element ->
        acc || (element.getClientProperty(BeControls.isEditableKey) as? Boolean == true)
      }
  }

  // Temporarily lays out the editor inside the tree to find the component under the mouse
  private fun getDeepestEditorComponentByEvent(
    tree: JTree,
    editingComponent: Component,
    nodeBounds: Rectangle,
    e: MouseEvent
  ): JComponent? {
    // The editor has to be a child of the tree, with real bounds and a synchronous revalidate, so
    // that its children have positions; otherwise getDeepestComponentAt cannot resolve the point.
    tree.add(editingComponent)

    editingComponent.setBounds(nodeBounds.x, nodeBounds.y, nodeBounds.width, nodeBounds.height)
    AWTAccessor.getComponentAccessor().revalidateSynchronously(editingComponent)

    // Moves the mouse point from tree to editor coordinates. For example, a click at (120, 45) on
    // a node placed at (100, 40) becomes (20, 5).
    val componentPoint = SwingUtilities.convertPoint(tree, Point(e.x, e.y), editingComponent)

    val activeComponent = SwingUtilities.getDeepestComponentAt(editingComponent, componentPoint.x, componentPoint.y) as? JComponent

    // Removing the editor afterwards leaves the tree's children as they were before the probe.
    tree.remove(editingComponent)
    return activeComponent
  }

  // Adds the tree to its owning TreeTable
  private fun hackTreeForEditors(tree: JTree?) {
    (tree as? TreeTableTree)?.treeTable?.add(tree);
  }

  override fun getCellEditorValue(): Any {
    return "Value"
  }

  override fun stopCellEditing(): Boolean {
    return super.stopCellEditing()
  }

  /**
   * Events whose source is a TreeTableTree do not select the cell; any other source, or a null
   * event, does.
   */
  override fun shouldSelectCell(anEvent: EventObject?) = anEvent?.source !is TreeTableTree

}
