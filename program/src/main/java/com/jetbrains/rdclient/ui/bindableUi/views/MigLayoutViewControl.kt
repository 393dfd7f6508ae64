/*
 * Shows a BeMigLayout as a JPanel laid out by MigLayout, with child views taken from the project's
 * ViewRegistry. bind watches the model's item list and rebuilds the panel's children for each new
 * list that is not null.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeMigLayout
import com.jetbrains.ide.model.uiautomation.BeMigLayoutItem
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry

import javax.swing.JComponent
import javax.swing.JPanel

import net.miginfocom.swing.MigLayout

internal class MigLayoutViewControl(val project: Project) : ViewBinder<BeMigLayout> {
  override fun bind(viewModel: BeMigLayout, lifetime: Lifetime): JComponent {
    // The layout, column and row constraints are read only once, when the panel is created.
    val component = JPanel(MigLayout(viewModel.layoutConstraints, viewModel.colConstraints, viewModel.rowConstraints))
    // Each non-null list rebuilds the panel from scratch. listLifetime ends when the next list
    // arrives, which releases the child views bound to it.
    viewModel.items.viewNotNull(lifetime) { listLifetime, list ->
      component.removeAll()
      list.forEach { item ->
        addItem(component, listLifetime, item)
      }
      // After its children change, a panel already on screen needs both calls before the new items
      // are laid out and drawn.
      component.revalidate()
      component.repaint()
    }
    return component
  }

  private fun addItem(panel: JPanel, lifetime: Lifetime, item: BeMigLayoutItem) {
    // The child view is bound to the lifetime of its list, so it is released when that list is
    // replaced, and item.constraints places it in MigLayout.
    val component = ViewRegistry.getInstance(project).getView(item.content, lifetime)
    panel.add(component, item.constraints)
  }
}
