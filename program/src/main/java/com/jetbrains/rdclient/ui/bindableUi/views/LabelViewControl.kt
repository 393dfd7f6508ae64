/*
 * Builds Swing UI for a BeLabel in three forms: a component from bind, a toolbar action that wraps
 * bind, and a tree or grid renderer. The label is made from the model's text, with icons resolved
 * through the project's FrontendIconHost.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.ComponentActionWrapper
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IActionOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeLabelRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.allowWrapped
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelForAbstractText

import javax.swing.JComponent

internal class LabelViewControl(private val project: Project):
        ViewBinder<BeLabel>,
        IRendererOwner<BeLabel>, IActionOwner<BeLabel>
{
  override fun getAction(lifetime: Lifetime, viewModel: BeLabel): AnAction =
      ComponentActionWrapper {
        // The wrapper gets a lambda that calls bind with the same lifetime, so the action shows
        // the same label as the plain view.
        bind(viewModel, lifetime)
      }

  override fun bind(viewModel: BeLabel, lifetime: Lifetime): JComponent =
      viewModel.allowWrapped(viewModel.getLabelForAbstractText(lifetime, FrontendIconHost.getInstance(project))).apply {
        // With opacity off, the parent's background shows behind the label.
        isOpaque = false
      }

  /**
   * A new BeLabelRenderer is made on each call, and it does not depend on the model passed in.
   */
  override fun getRenderer(viewModel: BeLabel): ITreeGridRenderer<BeLabel> = BeLabelRenderer(project)
}
