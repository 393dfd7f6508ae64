/*
 * Contract that turns a view model into a Swing component, by default bound for an eternal
 * lifetime.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.JComponent

interface ViewBinder<in TViewModel> {
	fun bind(viewModel: TViewModel, lifetime: Lifetime = Lifetime.Eternal): JComponent
}
