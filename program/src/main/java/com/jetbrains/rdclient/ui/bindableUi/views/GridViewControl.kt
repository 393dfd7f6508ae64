/*
 * Lays out a grid model's items along one axis with MigLayout. Each new items list clears the
 * panel, rebuilds the column or row constraints, creates the item views under a fresh lifetime and
 * revalidates. SequentialLifetimes ends the previous lifetime on each next(), so views of replaced
 * items are unbound when their replacements are built.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import javax.swing.JComponent

/**
 * A MigLayout panel of the items' views, in a row or a column; Fit items keep their preferred size,
 * Fill items share the rest by their multipliers. A new item list rebuilds the panel. In cells,
 * BeGridRenderer.
 */
class GridViewControl(private val project: Project) : ViewBinder<BeGrid>, IRendererOwner<BeGrid> {
    override fun getRenderer(viewModel: BeGrid): ITreeGridRenderer<BeGrid> = BeGridRenderer(project)

    override fun bind(viewModel: BeGrid, lifetime: Lifetime): JComponent {
        val panel = BeComponents.getNewGridInstance()
        val horizontal = viewModel.orientation == GridOrientation.Horizontal
        val itemLifetimes = SequentialLifetimes(lifetime)
        viewModel.items.advise(lifetime) { items ->
            val itemsLifetime = itemLifetimes.next()
            panel.removeAll()
            // One constraint group per item, in item order. For example, a Fit item followed by a
            // Fill item with multiplier 2 gives "[pref!][fill, grow 2]".
            val specs = items.joinToString("") { if (it.size.unit == BeSizingType.Fit) "[pref!]" else "[fill, grow ${it.size.multiplier}]" }
            (panel.layout as net.miginfocom.swing.MigLayout).apply { if (horizontal) columnConstraints = specs else rowConstraints = specs }
            // A vertical grid adds "wrap" after every item, which puts each item on its own row. A
            // horizontal grid keeps every item in a single row.
            items.forEach { panel.add(ViewRegistry.getInstance(project).getView(it.content, itemsLifetime), if (horizontal) "" else "wrap") }
            panel.revalidate()
        }
        viewModel.bindDefaultProperties(lifetime, panel)
        return panel
    }
}
