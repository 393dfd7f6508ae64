package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl

/**
 * A binder that can also draw its model in a grid cell.
 */
interface IRendererOwner<T : BeControl> {
    fun getRenderer(viewModel: T): ITreeGridRenderer<T>
}
