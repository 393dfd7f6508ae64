/*
 * Bridges color chooser sessions from the backend solution model to the IDE color chooser dialog.
 * For each session added during the component lifetime, it opens the chooser with the session's
 * caption, preselected color and opacity settings. A listener converts each AWT color the chooser
 * reports into RgbaColor and fires it on the session's closed or colorChanged signal, so the
 * backend sees each pick.
 */
package com.jetbrains.rdclient.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ColorChooser
import com.intellij.ui.ColorPickerListener
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.ui.themes.rgbaToColor
import com.jetbrains.rdclient.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rider.model.RgbaColor
import com.jetbrains.rider.model.getColorChooserModel
import java.awt.Color

@Suppress("UnstableApiUsage")
class ColorChooserHost(project: Project) : ProtocolSubscribedProjectComponent(project) {
    /**
     * A null Color maps to null, so a callback without a color fires null on the session.
     */
    private fun Color?.toRgba(): RgbaColor? = this?.run {
        RgbaColor(red, green, blue, alpha)
    }

    init {
        val ideBackend = IdeBackend.getInstance(project)
        ideBackend.solution.colorChooserModel.colorChooserSessions.view(componentLifetime) { _, _, session ->
            val listener = object : ColorPickerListener {
                override fun closed(color: Color?) = session.closed.fire(color.toRgba())
                override fun colorChanged(color: Color?) = session.colorChanged.fire(color.toRgba())
            }

            val parent = WindowManager.getInstance().suggestParentWindow(ideBackend.project)

            session.param.run {
                ColorChooser.chooseColor(
                    parent,
                    caption,
                    preselectedColor?.run { rgbaToColor() },
                    enableOpacity,
                    listOf(listener),
                    opacityInPercent
                )
            }
        }
    }
}
