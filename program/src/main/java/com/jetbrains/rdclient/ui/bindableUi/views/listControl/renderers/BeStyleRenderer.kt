/*
 * Wraps another cell renderer's component in a styling panel that applies a BeStyleControl's
 * margin, background colour and opacity. The inner component comes from an RdRendererCache keyed
 * by the control's content model. Update subscriptions and editability are delegated to the
 * renderer cached for that content. Each reset clears the panel and re-adds the freshly reset
 * inner component, so the panel holds one child at a time.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.GraphicsConfig
import com.jetbrains.ide.model.uiautomation.BeOpacityModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.RdRendererCache
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.marginToMig
import com.jetbrains.rdclient.ui.themes.rgbaToColor
import com.jetbrains.rdclient.ui.themes.rgbToColor
import com.jetbrains.rider.model.RgbColor
import com.jetbrains.rider.model.RgbaColor
import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JPanel

class BeStyleRenderer(val project: Project) : RdMultiRenderer<JPanel, BeStyleControl>() {
  private val myCache = RdRendererCache(project)

  /**
   * The panel kind is fixed when the instance is created: an opacity modifier present at that
   * moment gives a translucent panel, otherwise a plain grid panel is returned.
   */
  override fun getNewInstance(isEditor: Boolean, model: BeStyleControl): JPanel {
    return if (model.opacity.value != null) {
      object : JPanel(BeComponents.getMigLayout()) {
        /**
         * Paints only the children, through an alpha composite at the modifier's opacity. The
         * panel's own background and border are skipped, and the graphics state is restored
         * afterwards.
         */
        override fun paint(graphics: Graphics) {
          val config = GraphicsConfig(graphics)
          val g2d = graphics as Graphics2D
          g2d.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (model.opacity.value as BeOpacityModifier).opacity.toFloat())

          super.paintChildren(g2d)
          config.restore()
        }
      }.also {
        it.isOpaque = false
      }
    }
    else {
      BeComponents.getNewGridInstance()
    }

  }

  override fun addUpdate(element: BeStyleControl, lifetime: Lifetime, update: () -> Unit) {
    // Throws if the cache holds no renderer for the content model.
    val renderer = myCache.getByKey(element.content, project)!!
    renderer.addUpdate(element.content, lifetime, update)
  }

  override fun isEditable(): Boolean = false

  override fun containsEditor(model: BeStyleControl): Boolean = myCache.isEditable(model.content)

  override fun reset(component: JComponent?, value: BeStyleControl, settings: RdCellSettings): JPanel = getElement(settings.isEditor, value).apply {
    removeAll()
    var constraints = "grow, push"

    val comp = myCache.getComponent(value.content, component, settings)

    if (value.margin.value != null) {
      val marginModifier = value.margin.value!!
      isOpaque = false

      // The margin's Mig form is prepended, giving constraints shaped like "<margin>, grow, push".
      constraints = "${marginModifier.margin.marginToMig()}, $constraints"
    }
    comp.isOpaque = value.opacity.value != null

    if (value.backgroundColor.value != null) {
      val backgroundModifier = value.backgroundColor.value!!
      var color: Color? = null

      (backgroundModifier.color as? RgbaColor)?.let { color = it.rgbaToColor() }
      (backgroundModifier.color as? RgbColor)?.let { color = it.rgbToColor() }

      color?.let {
        // Selected rows show the grid's selection background instead of the model colour; a colour
        // that is neither RGBA nor RGB leaves the background unchanged.
        background = if (settings.isSelected) {
          BeGridUI.getBackground(true, true)
        }
        else {
          it
        }
      }
    }

    add(comp, constraints)
  }

  override fun resetCounter() {
    super.resetCounter()
    myCache.resetCounter()
  }
}
