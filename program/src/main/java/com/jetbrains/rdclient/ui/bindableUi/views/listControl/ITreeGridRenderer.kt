/*
 * Contract for rendering tree-grid cells from control models: editability checks, building a
 * component from a value, and update hooks that default to doing nothing.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface ITreeGridRenderer<in U : BeControl> {
    fun isEditable(): Boolean
    fun containsEditor(model: U): Boolean

    /**
     * Both the component passed in and the component returned may be null.
     */
    fun reset(component: JComponent?, value: U, settings: RdCellSettings): JComponent?
    fun addUpdate(element: U, lifetime: Lifetime, update: () -> Unit) {}

    fun resetCounter() { }
}
