/*
 * Draws label models in grid cells and provides resetLabel, the routine that BeRichTextRenderer
 * also calls to set up a SimpleColoredComponent. reset folds the label's own enabled flag into the
 * cell settings before delegating.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import com.jetbrains.rider.model.IconModel
import javax.swing.JComponent

/**
 * Renders a BeLabel as a SimpleColoredComponent.
 */
class BeLabelRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeLabel>() {
  companion object {
    /**
     * Clears the component and shows the text (in the settings' font style), the icon, the cell's
     * colours and the cell's tooltip.
     */
    fun resetLabel(component: SimpleColoredComponent, text: String?, icon: IconModel?, settings: RdCellSettings,
                   iconHost: FrontendIconHost, textSettings: BeTextSettings?) {
      // Clearing first drops any fragments left from an earlier reset of the same component.
      component.clear()
      // When textSettings is null, or its font style is unset or is anything other than BOLD or
      // ITALIC, the text is drawn plain.
      val style = when (textSettings?.fontStyle?.valueOrDefault(BeFontStyle.DEFAULT)) {
        BeFontStyle.BOLD -> SimpleTextAttributes.STYLE_BOLD
        BeFontStyle.ITALIC -> SimpleTextAttributes.STYLE_ITALIC
        else -> SimpleTextAttributes.STYLE_PLAIN
      }
      // An enabled cell takes the grid's selection- and focus-aware colour, while a disabled one
      // takes the theme's disabled label colour, which still depends on selection.
      val foreground = if (settings.isEnabled) BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
                       else JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
      // A null text appends nothing. resetRichText relies on this to get the icon, colours and
      // tooltip without adding any text.
      text?.let { component.append(it, SimpleTextAttributes(style, foreground)) }
      component.icon = icon?.toIdeaIcon(iconHost)
      component.foreground = foreground
      // Set on the component so that callers can read it back afterwards, as resetRichText does.
      component.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
      component.toolTipText = settings.tooltip
    }
  }

  override fun isEditable(): Boolean = false

  override fun containsEditor(model: BeLabel): Boolean = false

  override fun getNewInstance(isEditor: Boolean, model: BeLabel): SimpleColoredComponent = BeComponents.getNewSCCInstance(true)

  override fun reset(component: JComponent?, value: BeLabel, settings: RdCellSettings): SimpleColoredComponent =
    getElement(settings.isEditor, value).apply {
      // An enabled cell holding a disabled label is drawn with isEnabled false, and a disabled
      // cell stays disabled whatever the label's flag says.
      resetLabel(this, value.getLabelText(), value.icon.value, settings.copy(isEnabled = settings.isEnabled && value.enabled.value),
                 FrontendIconHost.getInstance(project), value.settings)
    }
}
