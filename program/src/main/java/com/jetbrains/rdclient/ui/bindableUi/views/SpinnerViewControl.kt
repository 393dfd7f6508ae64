/*
 * Binds an integer spinner to a spinner model's value in both directions. The starting value,
 * minimum and maximum are read once at bind time.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.ide.ui.UINumericRange
import com.intellij.ui.JBIntSpinner
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeSpinnerRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import javax.swing.JComponent

/**
 * A spinner over the model's range that follows its value both ways; in cells, BeSpinnerRenderer.
 */
class SpinnerViewControl : ViewBinder<BeSpinner>, IRendererOwner<BeSpinner> {
    override fun bind(viewModel: BeSpinner, lifetime: Lifetime): JComponent =
        JBIntSpinner(UINumericRange(viewModel.value.value, viewModel.minValue, viewModel.maxValue)).apply {
            // Advising an rd property delivers its current value at once and then every later
            // value, and each one sets number.
            viewModel.value.advise(lifetime) { number = it }
            // Every change, whether made by the user or by the advice above, writes the spinner's
            // number back to the model's value.
            addChangeListener { viewModel.value.set(number) }
            viewModel.bindDefaultProperties(lifetime, this)
        }

    override fun getRenderer(viewModel: BeSpinner): ITreeGridRenderer<BeSpinner> = BeSpinnerRenderer()
}
