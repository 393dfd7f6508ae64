/*
 * Turns a separator model into a Swing separator whose orientation is fixed at bind time.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.jetbrains.ide.model.uiautomation.BeSeparator
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import javax.swing.JComponent
import javax.swing.JSeparator
import javax.swing.SwingConstants

class SeparatorViewControl : ViewBinder<BeSeparator> {
    /**
     * Any orientation other than Horizontal gives a vertical separator. The lifetime goes unused
     * because nothing is observed.
     */
    override fun bind(viewModel: BeSeparator, lifetime: Lifetime): JComponent =
        JSeparator(if (viewModel.orientation == GridOrientation.Horizontal) SwingConstants.HORIZONTAL else SwingConstants.VERTICAL)
}
