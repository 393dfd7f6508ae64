/*
 * Shows a BeIcon as a SimpleColoredComponent that is never editable: reset takes a component from
 * getElement, and resetLabel fills it with no text and the icon looked up through the project's
 * FrontendIconHost.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import javax.swing.JComponent

class BeIconRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeIcon>() {
  override fun isEditable(): Boolean {
    return false
  }

  override fun containsEditor(model: BeIcon): Boolean {
    return false
  }

  /**
   * The editor flag and the model are ignored, so editor and display instances are created the
   * same way.
   */
  override fun getNewInstance(isEditor: Boolean, model: BeIcon): SimpleColoredComponent {
    return BeComponents.getNewSCCInstance(false)
  }

  override fun reset(component: JComponent?, value: BeIcon, settings: RdCellSettings): SimpleColoredComponent {
    return getElement(settings.isEditor, value).apply {
      BeLabelRenderer.resetLabel(this, null, value.icon.valueOrNull, settings, FrontendIconHost.getInstance(project), null)
    }
  }
}
