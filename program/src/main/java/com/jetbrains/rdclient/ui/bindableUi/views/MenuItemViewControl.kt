/*
 * Turns a BeMenuItem into an action for toolbars and menus. getAction asks the project's
 * ViewRegistry for the header's action and for each inner item's action, all bound to the caller's
 * lifetime. With no inner items the header action is returned alone; otherwise a popup group named
 * after the header holds the inner actions.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeMenuItem
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IActionOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeMenuItemRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText

import javax.swing.JComponent
import javax.swing.JLabel

internal class MenuItemViewControl(private var project: Project) : ViewBinder<BeMenuItem>,
  IActionOwner<BeMenuItem>,
  IRendererOwner<BeMenuItem>
{
  override fun getRenderer(viewModel: BeMenuItem): ITreeGridRenderer<BeMenuItem> = BeMenuItemRenderer(project)

  override fun bind(viewModel: BeMenuItem, lifetime: Lifetime): JComponent {
    return JLabel("Not implemented yet")
  }

  override fun getAction(lifetime: Lifetime, viewModel: BeMenuItem): AnAction
  {
      val viewRegistry = ViewRegistry.getInstance(project)
      // If the header is missing it is replaced by a BeSpacer, and if the registry has no action
      // for it a do-nothing DumbAwareAction is used, so the method always returns an action.
      val mainAction = viewRegistry.getAction(viewModel.header.valueOrDefault(BeSpacer()), lifetime) ?: object : DumbAwareAction("Not an action owner")
      {
          override fun actionPerformed(e: AnActionEvent)
          {
          }
      }

      // Each inner item is resolved through the same registry and lifetime as the header.
      val menuItems = viewModel.innerMenuItems
              .map { viewRegistry.getAction(it, lifetime) }

      if (menuItems.isEmpty())
      {
          return mainAction
      }

      // With inner items the menu item becomes a popup group titled by its header
      return object : DefaultActionGroup(
              (viewModel.header.valueOrDefault(BeSpacer()) as? BeAbstractText)?.getLabelText() ?: "Header", true)
      {
          init
          {
              addAll(menuItems)
          }

          /**
           * Returning true lets toolbars show the group's text.
           */
          override fun displayTextInToolbar(): Boolean
          {
              return true
          }
      }
  }
}
