/*
 * Shows a BeGrid as one Swing panel, with each cell's component taken from a per-project renderer
 * cache. Each reset empties the panel, builds MigLayout column constraints from the items' sizes
 * and the grid's spacing, then adds one cell per item. addUpdate links change events from the
 * items, and from their nested renderers, to a refresh callback supplied by the caller. Questions
 * about editing are answered by the same cache.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.platform.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.BeTree
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.RdRendererCache
import com.jetbrains.rdclient.ui.bindableUi.views.utils.marginTypeToPx
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toDock
import java.awt.Dimension
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import net.miginfocom.swing.MigLayout

class BeGridRenderer(
  val project: Project,
  private val isBackgroundVisible: Boolean = false,
  private val tree: JTree? = null
) : JPanel(MigLayout("insets 0, gap 0, novisualpadding, left, fill")), ITreeGridRenderer<BeGrid> {

  private val myCache = RdRendererCache(project)

  init {
    border = JBUI.Borders.empty()
    // The panel is opaque only when isBackgroundVisible is false, and only then does reset paint a
    // background based on selection and focus.
    isOpaque = !isBackgroundVisible
  }

  override fun resetCounter() {
    myCache.resetCounter()
  }


  /**
   * No point counts as inside, so Swing's lookup of the component at a point never selects this
   * panel or its cells.
   */
  override fun contains(point: Point): Boolean {
    return false
  }

  /**
   * Each new item list gets its own itemsLifetime, which ends when the list is replaced, so
   * subscriptions made for the old items are dropped.
   */
  override fun addUpdate(element: BeGrid, lifetime: Lifetime, update: () -> Unit) {
    // On every change to items, each item's visibility, enabled state and nested renderer trigger
    // update until the next change, followed by one update for the change itself.
    element.items.view(lifetime) { itemsLifetime, items ->
      items.forEach {
        it.content.visible.change.advise(itemsLifetime) { update() }
        it.content.enabled.change.advise(itemsLifetime) { update() }
        ViewRegistry.getInstance(project).getRenderer(it.content)?.addUpdate(it.content, itemsLifetime, update)
      }

      update()
    }
  }

  override fun reset(component: JComponent?, value: BeGrid, settings: RdCellSettings): JComponent? {
    removeAll()

    val newLayout = MigLayout("insets 0, gap 0, novisualpadding, left")
    // DefaultIntercellSpacing means no gap between columns; any other spacing is converted to
    // pixels. For example, with a Fit item, a Fill item with multiplier 2 and a margin of 4
    // pixels, the constraints become "[pref!] 4 [fill, grow 2]".
    val intercellSpacing = if (value.intercellSpacing == BeMarginType.DefaultIntercellSpacing) {
      BeMarginType.None
    }
    else {
      value.intercellSpacing
    }

    val margin = marginTypeToPx(intercellSpacing)
    val constraints = value.items.valueOrEmpty().joinToString(" $margin ") { gridElement ->
      if (gridElement.size.unit == BeSizingType.Fit) {
        "[pref!]"
      }
      else {
        "[fill, grow ${gridElement.size.multiplier}]"
      }
    }
    newLayout.setColumnConstraints(constraints)
    layout = newLayout

    value.items.valueOrNull?.forEachIndexed { index, gridElement ->
      val cellComponent = myCache.getComponent(gridElement.content, component, settings)

      // This checks the visibility of the grid itself, not of the item, so a hidden grid hides
      // every cell.
      if (value.visible.valueOrDefault(ControlVisibility.Visible) != ControlVisibility.Visible) {
        cellComponent.isVisible = false
      }

      val isHorizontal = value.orientation == GridOrientation.Horizontal

      // For a vertical grid, addComponent appends "wrap" after each cell, which puts every item on
      // its own row.
      addComponent(cellComponent, isHorizontal, index == value.items.valueOrNull!!.size - 1, gridElement.size, value.intercellSpacing)
    }

    if (!isBackgroundVisible) {
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    }
    return this
  }

  /**
   * Shows a single cached control with the given alignment instead of the grid's items.
   */
  fun reset(control: BeControl, settings: RdCellSettings, table: JComponent?, alignment: BeAlignment) : JComponent? {
    removeAll()
    addComponent(myCache.getComponent(control, table, settings), alignment = alignment)

    if (!isBackgroundVisible) {
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    }
    return this
  }

  fun isCellEditable(model: BeControl?): Boolean {
    return myCache.isEditable(model)
  }

  /**
   * Returns true if at least one item is visible, enabled and editable according to the cache; a
   * null item list gives false.
   */
  override fun containsEditor(model: BeGrid): Boolean {
    return model.items.valueOrNull?.any {
      it.content.visible.valueOrDefault(ControlVisibility.Visible) == ControlVisibility.Visible
      && it.content.enabled.value && myCache.isEditable(it.content)
    }
           ?: false
  }

  override fun isEditable() = false

  private fun addComponent(
    component: JComponent,
    isHorizontal: Boolean = true,
    isLastItem: Boolean = true,
    size: BeUnitSize? = null,
    intercellSpacing: BeMarginType? = BeMarginType.DefaultIntercellSpacing,
    alignment: BeAlignment = BeAlignment.Left
  ) {
    component.alignmentY = 0.5f
    // With Stretch or no size, the cell is docked by alignment. A Fill size adds "grow, push", and
    // any other unit adds "grow 0".
    val sizeInfo = "gap 0" + if (alignment == BeAlignment.Stretch) {
      ", ${toDock(alignment)}"
    }
    else {
      if (size == null) {
        ", ${toDock(alignment)}"
      }
      else if (size.unit == BeSizingType.Fill) {
        ", grow, push"
      }
      else {
        ", grow 0"
      }
    }

    add(component, sizeInfo + if (!isHorizontal) ", wrap" else "")
  }

  override fun getToolTipText(): String? {
    // Uses the first child's tooltip, and falls back to the panel's own tooltip when that child is
    // not a JComponent or has no tooltip.
    return components.firstOrNull()?.let {
      (it as? JComponent)?.toolTipText
    }
           ?: super.getToolTipText()
  }

  override fun getPreferredSize(): Dimension {
    val size = super.getPreferredSize()
    // Inside a BeTree shown as a list, the width is stretched to the tree's width while the
    // preferred height is kept.
    return (tree as? BeTree)?.let {
      beTree ->
      if (beTree.showAsList) {
        Dimension(beTree.width, size.height)
      }
      else {
        size
      }
    }
           ?: size
  }
}
