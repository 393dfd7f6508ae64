/*
 * Renders a BeArrowControl in a grid cell as a transparent panel that holds one colored label
 * showing left and right content, and always acts as its own editor. reset gets a panel through
 * getElement and fills the label through resetLabel. In editor mode, for an enabled control, reset
 * also makes a mouse press fire the control's click and stop editing. addUpdate re-renders
 * whenever click fires or the arrow orientation changes.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.ArrowOrientation
import com.jetbrains.ide.model.uiautomation.BeArrowControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.util.idea.ui.getContrastedForeground
import com.jetbrains.rdclient.util.idea.ui.toColor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel

class BeArrowRenderer : RdMultiRenderer<JPanel, BeArrowControl>() {
  override fun isEditable(): Boolean = true

  override fun containsEditor(model: BeArrowControl): Boolean = true

  /**
   * The label must be the panel's first child, because reset reads it back by position with
   * components.first().
   */
  override fun getNewInstance(isEditor: Boolean, model: BeArrowControl): JPanel = BeComponents.getNewGridInstance().apply {
    isOpaque = false
    add(BeComponents.getNewSCCInstance(false))
  }

  override fun addUpdate(element: BeArrowControl, lifetime: Lifetime, update: () -> Unit) {
    element.click.advise(lifetime) { update() }
    element.arrowOrientation.advise(lifetime) { update() }
  }

  override fun reset(component: JComponent?, value: BeArrowControl, settings: RdCellSettings): JPanel {
    return getElement(settings.isEditor, value).also {
      it.isOpaque = false
    }.also { gridPanel ->
      val label = gridPanel.components.first() as SimpleColoredComponent
      resetLabel(label, value, settings)

      // Only an enabled control in editor mode reacts to presses. A press fires click, which
      // triggers a re-render through addUpdate, and then ends editing.
      if (settings.isEditor && value.enabled.value) {
        gridPanel.addMouseListener(object : MouseAdapter() {
          override fun mousePressed(e: MouseEvent?) {
            value.click.fire()
            stopEditing(component)
          }
        })
      }
    }
  }

  companion object {
    fun resetLabel(label: SimpleColoredComponent, arrowControl: BeArrowControl, settings: RdCellSettings) {
      with(label) {
        isEnabled = settings.isEnabled
        clear()
        size = minimumSize

        val bg = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
        // Orientation RIGHT paints only the right half and LEFT only the left half. Any other
        // value, or no value, paints both halves.
        val shouldPaintLeft = arrowControl.arrowOrientation.valueOrNull != ArrowOrientation.RIGHT
        val shouldPaintRight = arrowControl.arrowOrientation.valueOrNull != ArrowOrientation.LEFT
        val leftBg = if (shouldPaintLeft) arrowControl.leftColor.toColor() else bg
        // An unpainted half uses the cell background for both its background and its text, so its
        // content blends into the cell.
        val leftTextAttributes = SimpleTextAttributes(
          leftBg,
          if (shouldPaintLeft) getContrastedForeground(leftBg, UIUtil.getLabelForeground()) else bg,
          null,
          SimpleTextAttributes.STYLE_PLAIN)
        val rightBg = if (shouldPaintRight) arrowControl.rightColor.toColor() else bg
        val rightTextAttributes = SimpleTextAttributes(
          rightBg,
          if (shouldPaintRight) getContrastedForeground(rightBg, UIUtil.getLabelForeground()) else bg,
          null,
          SimpleTextAttributes.STYLE_PLAIN)
        // Two spaces pad each side of both contents, so each colored block is wider than its text.
        append("  " + arrowControl.leftContent + "  ", leftTextAttributes)
        append("  " + arrowControl.rightContent + "  ", rightTextAttributes)

        toolTipText = settings.tooltip

        isOpaque = true
        background = bg
      }
    }
  }

}
