package com.jetbrains.rdclient.icons

import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.jetbrains.rdclient.icons.diagnostic.MarkBackendFeaturesAction
import com.jetbrains.rider.model.CachedImageIconModel
import com.jetbrains.rider.model.IconModel
import com.jetbrains.rider.model.RotatedIconModel
import com.jetbrains.rider.model.RowIconModel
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
 * Turns the backend's icon models into icons of the project: rows, rotated icons and images from
 * the bytes the backend sent (the dark ones under a dark theme). Any other model shows as an empty
 * icon of the standard size that keeps its model.
 */
class FrontendIconHost(val project: Project) {
  fun createWrapper(model: IconModel): IconWrapper = when (model) {
    is RowIconModel -> RowIconWrapper(model, this)
    is RotatedIconModel -> RotatedIconWrapper(model, this)
    is CachedImageIconModel -> object : IconWrapper {
      override fun createIcon(): Icon = ProtocolCachedImageIcon(model.originalPath, !JBColor.isBright(), model.sources)
    }
    else -> object : IconWrapper {
      override fun createIcon(): Icon = ModelIcon(model)
    }
  }

  fun toIdeaIcon(model: IconModel?): Icon =
    MarkBackendFeaturesAction.decorateIconIfNeeded(model?.let { createWrapper(it).createIcon() } ?: ModelIcon(null))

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
