/*
 * Builds the child icons once, in model order, and places them side by side in a new RowIcon on
 * each request.
 */
package com.jetbrains.rdclient.icons

import com.intellij.ui.RowIcon
import com.jetbrains.rider.model.RowIconModel
import javax.swing.Icon

class RowIconWrapper(iconNode: RowIconModel, iconHost: FrontendIconHost) : IconWrapper {
  private val myChildren: List<Icon> = iconNode.subNodes.map { iconHost.createWrapper(it).createIcon() }

  override fun createIcon(): Icon {
    return RowIcon(*myChildren.toTypedArray())
  }

}
