package com.jetbrains.rdclient.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.JComponent

/** Action that does nothing but lets a JComponent be added to the ActionManager. */
open class ComponentActionWrapper(private val myComponentCreator: () -> JComponent) : DumbAwareAction(), CustomComponentAction {
    /**
     * Called by the platform for each presentation, so return a new component each time, since a
     * Swing component has one parent.
     */
    override fun createCustomComponent(presentation: Presentation) = myComponentCreator()
    override fun actionPerformed(e: AnActionEvent) {}
}
