package com.jetbrains.rdclient.icons

import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.IconModel
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * Makes an icon for a protocol icon model.
 */
interface IconWrapper {
  fun createIcon(): Icon
}

/**
 * Turns the backend's icon models into icons of the project. Until the backend's images are read
 * here, a model shows as an empty icon of the standard size that keeps its model.
 */
class FrontendIconHost(val project: Project) {
  fun createWrapper(model: IconModel): IconWrapper = object : IconWrapper {
    override fun createIcon(): Icon = ModelIcon(model)
  }

  fun toIdeaIcon(model: IconModel?): Icon = model?.let { createWrapper(it).createIcon() } ?: ModelIcon(null)

  /** An icon standing for [model]. */
  class ModelIcon(val model: IconModel?) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
    override fun equals(other: Any?) = other is ModelIcon && other.model == model
    override fun hashCode() = model.hashCode()
  }

  companion object {
    fun getInstance(project: Project): FrontendIconHost = project.getService(FrontendIconHost::class.java)
  }
}

fun IconModel.toIdeaIcon(project: Project): Icon? = FrontendIconHost.getInstance(project).toIdeaIcon(this)

fun IconModel.toIdeaIcon(iconHost: FrontendIconHost): Icon = iconHost.toIdeaIcon(this)
