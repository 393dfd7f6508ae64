package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

internal class TreeTableMouseMotionListener(private val treeTable: BeTreeTable) : MouseMotionAdapter() {
  private var myIsEngaged = false
  /**
   * -2 never equals a row index, not even -1 for "no row", so the first engaged move always
   * selects.
   */
  private var myLastSelectedIndex = -2
  private var myLastMouseLocation: Point? = null

  // The first reported location is only remembered and does not count as a move
  private fun isMouseMoved(location: Point): Boolean {
    if (myLastMouseLocation == null) {
      myLastMouseLocation = location
      return false
    }

    return myLastMouseLocation != location
  }

  override fun mouseMoved(e: MouseEvent) {
    // If the mouse moves over a different row, then start updating lead
    // selection model. This keeps the lead selection in synch with the
    // last row the mouse rolled over for later retrieval.
    val locationOnScreen: Point = e.locationOnScreen
    if (!isMouseMoved(locationOnScreen)) return

    val point = e.point

    // Must engage when mouse moves over at least one different row
    if (!myIsEngaged || UIUtil.isSelectionButtonDown(e) || treeTable.selectedRowCount > 1) {
      myIsEngaged = true
      return
    }

    val index = treeTable.rowAtPoint(point)
    // A point outside every row gives -1. That case is skipped, so the previous selection stays.
    if (index != myLastSelectedIndex && index >= 0) {
      // The flag is raised only around the selection change. This lets listeners tell a
      // hover-driven change from any other change.
      treeTable.putClientProperty("byMouseEvent", true)
      treeTable.setRowSelectionInterval(index, index)
      treeTable.putClientProperty("byMouseEvent", false)
      myLastSelectedIndex = index
    }
  }
}
