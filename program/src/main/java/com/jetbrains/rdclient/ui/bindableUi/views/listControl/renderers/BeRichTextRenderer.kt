/*
 * Draws rich text models in grid cells. resetRichText reuses the label routine with no text for
 * clearing, icon, colours and tooltip, then appends the styled parts. reset merges the model's
 * enabled flag into the settings first.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.util.idea.ui.append
import com.jetbrains.rider.model.IconModel
import com.jetbrains.rider.model.RichTextModel
import javax.swing.JComponent

/**
 * Renders a BeRichText as a SimpleColoredComponent.
 */
class BeRichTextRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeRichText>() {
  companion object {
    /**
     * As BeLabelRenderer.resetLabel, with the parts in their own styles and colours over the cell's
     * background.
     */
    fun resetRichText(component: SimpleColoredComponent, richText: RichTextModel?, icon: IconModel?, settings: RdCellSettings,
                      iconHost: FrontendIconHost, textSettings: BeTextSettings?) {
      // Must run before the append, because it clears the component and sets the background that
      // the next line reads.
      BeLabelRenderer.resetLabel(component, null, icon, settings, iconHost, textSettings)
      // The parts are painted against the cell background that was just set, for example the
      // selection colour in a selected cell.
      component.append(richText, component.background)
    }
  }

  override fun isEditable(): Boolean = false

  override fun containsEditor(model: BeRichText): Boolean = false

  override fun getNewInstance(isEditor: Boolean, model: BeRichText): SimpleColoredComponent = BeComponents.getNewSCCInstance(true)

  override fun reset(component: JComponent?, value: BeRichText, settings: RdCellSettings): SimpleColoredComponent =
    getElement(settings.isEditor, value).apply {
      // valueOrNull hands an unset text on to resetRichText as null rather than failing on the
      // read.
      resetRichText(this, value.text.valueOrNull, value.icon.value, settings.copy(isEnabled = settings.isEnabled && value.enabled.value),
                    FrontendIconHost.getInstance(project), value.settings)
    }
}
