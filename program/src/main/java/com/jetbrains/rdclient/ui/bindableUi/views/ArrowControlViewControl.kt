/*
 * Supplies a standalone view and a cell renderer for arrow controls, and both are built on
 * BeArrowRenderer instances.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.jetbrains.ide.model.uiautomation.BeArrowControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeArrowRenderer
import javax.swing.JComponent

/**
 * The arrow as its cell editor draws it, so a press fires its click; in cells, BeArrowRenderer.
 */
class ArrowControlViewControl : ViewBinder<BeArrowControl>, IRendererOwner<BeArrowControl> {
    /**
     * The view is a renderer component reset once, with no owning component. It reads
     * viewModel.enabled only at bind time and the lifetime goes unused, so later changes to
     * enabled are not followed.
     */
    override fun bind(viewModel: BeArrowControl, lifetime: Lifetime): JComponent =
        BeArrowRenderer().reset(null, viewModel, RdCellSettings(viewModel.enabled.value, false, false, true))

    override fun getRenderer(viewModel: BeArrowControl): ITreeGridRenderer<BeArrowControl> = BeArrowRenderer()
}
