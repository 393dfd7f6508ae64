package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A binder that can also show its model as an action, bound for the lifetime.
 */
interface IActionOwner<T : BeControl> {
    fun getAction(lifetime: Lifetime, viewModel: T): AnAction
}
