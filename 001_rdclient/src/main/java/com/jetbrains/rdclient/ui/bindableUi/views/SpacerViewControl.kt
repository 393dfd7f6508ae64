package com.jetbrains.rdclient.ui.bindableUi.views

import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * An empty, transparent panel that takes the space given to it.
 */
class SpacerViewControl : ViewBinder<BeSpacer> {
    override fun bind(viewModel: BeSpacer, lifetime: Lifetime): JComponent = JPanel().apply { isOpaque = false }
}
