/*
 * Binds a BeTreeGrid view model to Swing by building a BeTreeOrTable component for the given
 * lifetime and project.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import javax.swing.JComponent

class TreeGridViewControl(private val project: Project) : ViewBinder<BeTreeGrid> {
  override fun bind(viewModel: BeTreeGrid, lifetime: Lifetime): JComponent {
    return BeTreeOrTable(lifetime, viewModel, project)
  }
}
