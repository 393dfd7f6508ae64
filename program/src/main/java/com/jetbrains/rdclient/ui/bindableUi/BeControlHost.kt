/*
 * Swing panel mirroring a reactive BeControl property: each new value clears the panel, then its
 * view, built under that value's lifetime, fills the centre; a null value leaves it empty.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyBase

import java.awt.BorderLayout

import javax.swing.JPanel

class BeControlHost(private val project: Project) : JPanel(BorderLayout()) {
	fun bind(lifetime: Lifetime, property: IPropertyBase<out BeControl?>) {
		property.view(lifetime) { lt, control ->
			removeAll()
			control?.let {
				val view = it.getView(lt, project)
				add(view, BorderLayout.CENTER)
			}

			rootPane?.revalidate()
			repaint()
		}
	}
}
