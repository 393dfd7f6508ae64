/*
 * Spacer views and spacer cells use the same transparent panel. The cell renderer builds its
 * instances through bind with an eternal lifetime, and since bind subscribes to nothing, no
 * subscription outlives a cell.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdMultiRenderer
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * An empty, transparent panel that takes the space given to it, in views and in cells.
 */
class SpacerViewControl : ViewBinder<BeSpacer>, IRendererOwner<BeSpacer> {
    override fun bind(viewModel: BeSpacer, lifetime: Lifetime): JComponent = JPanel().apply { isOpaque = false }

    override fun getRenderer(viewModel: BeSpacer): ITreeGridRenderer<BeSpacer> = object : RdMultiRenderer<JPanel, BeSpacer>() {
        // The cast holds because bind always returns a JPanel.
        override fun getNewInstance(isEditor: Boolean, model: BeSpacer) = bind(model, Lifetime.Eternal) as JPanel
        // Nothing from the value or the settings is applied. reset only fetches the element for
        // the editor or renderer slot, so cell colours and selection do not show on a spacer.
        override fun reset(component: JComponent?, value: BeSpacer, settings: RdCellSettings): JComponent = getElement(settings.isEditor, value)
        override fun isEditable() = false
        override fun containsEditor(model: BeSpacer) = false
    }
}
