// Stand-in for the protocol's backend UI tree grid, spinner and arrow models: plain classes shaped by
// their callers.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rider.model.AbstractColor

class BeColumnDefinition(val columnName: String, val size: BeUnitSize, val isSortable: Boolean = false,
                         val alignment: BeAlignment = BeAlignment.Left)

/** Rows are the lines; a line with fewer elements than columns leaves the rest empty. */
class BeTreeGrid(val columns: List<BeColumnDefinition>, val showAsList: Boolean = true) : BeControl() {
  val lines = ViewableList<BeTreeGridLine>()
  val progress: IProperty<Boolean> = Property(false)
  val emptyText: IProperty<BeEmptyText?> = Property(null)
  val controlId: IProperty<String> = Property("")
}

class BeSpinner(val minValue: Int, val maxValue: Int) : BeControl() {
  val value: IProperty<Int> = Property(minValue)
}

/** A null orientation paints both halves. */
enum class ArrowOrientation { LEFT, RIGHT }

class BeArrowControl(val leftContent: String, val rightContent: String, val leftColor: AbstractColor,
                     val rightColor: AbstractColor) : BeControl() {
  val click = Signal<Unit>()
  val arrowOrientation = RdOptionalProperty<ArrowOrientation>()
}
