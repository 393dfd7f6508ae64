@file:JvmName("ViewRegistryKt")

package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer

import javax.swing.JComponent

fun <T : ProtoViewModel> T.wrap() : ViewModel = ProtocolViewModelAdapter(this)

/**
 * Throws IllegalArgumentException when no binder matches the control's class or its direct
 * superclass.
 */
fun <T : BeControl> T.getView(lifetime: Lifetime, project : Project) : JComponent = ViewRegistry.getInstance(project).getView(this,lifetime)

/**
 * Null, with a logged warning, when the binder lacks IRendererOwner.
 */
fun <T : BeControl> T.getRenderer(project : Project) : ITreeGridRenderer<T>? = ViewRegistry.getInstance(project).getRenderer(this)

/**
 * Null, with a logged warning, when the binder lacks IActionOwner.
 */
fun <T : BeControl> T.getAction(lifetime: Lifetime, project : Project) : AnAction? = ViewRegistry.getInstance(project).getAction(this, lifetime)
