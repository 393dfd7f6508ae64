// Stand-in for the platform's backend-UI DSL extensions: building and reading Be* control models.
package com.jetbrains.rd.platform.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize

/** Appends [content] to the grid's items with the given sizing. */
fun addElement(grid: BeGrid, content: BeControl, size: BeSizingType = BeSizingType.Fit) =
  grid.items.set(grid.items.valueOrNull.orEmpty() + BeGridElement(content, BeUnitSize(size)))
