package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

internal class TreeMouseMotionListener(private val tree: BeTree) : MouseMotionAdapter() {
  /**
   * -2 never equals a row index, not even -1 for "no row", so the first engaged move always sets
   * the selection.
   */
  private var myLastSelectedIndex = -2
  private var myIsEngaged: Boolean = false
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
    val locationOnScreen: Point = e.locationOnScreen
    if (!isMouseMoved(locationOnScreen)) return

    val point = e.point

    // Must engage when mouse moves over at least one different row
    if (!myIsEngaged || UIUtil.isSelectionButtonDown(e) || tree.selectionCount > 1) {
      myIsEngaged = true
      return
    }

    val index = tree.getRowForLocation(point.x, point.y)
    if (index != myLastSelectedIndex) {
      // The flag is raised only around setSelectionRow. This lets selection listeners tell a
      // hover-driven change from any other change.
      tree.putClientProperty("byMouseEvent", true)
      tree.setSelectionRow(index)
      tree.putClientProperty("byMouseEvent", false)
      myLastSelectedIndex = index
    }
  }
}
