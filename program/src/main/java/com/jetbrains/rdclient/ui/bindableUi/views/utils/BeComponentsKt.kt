@file:JvmName("BeComponentsKt")

package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

fun BeControl.bindDefaultProperties(lifetime: Lifetime, component: JComponent)
{
  // enabled
  enabled.advise(lifetime) { component.isEnabled = it }

  // Tooltips. Use `toolTipText` property for tooltips.
  tooltip.advise(lifetime) { component.toolTipText = it }

  // Visibility. Use `visible` property for visibility.
  visible.advise(lifetime) {
    // Every ControlVisibility value other than Visible hides the component.
    component.isVisible = it == ControlVisibility.Visible
    // Revalidate the parent so its layout frees or restores the space. Nothing happens before the
    // component has a parent.
    component.parent?.revalidate()
  }
}
