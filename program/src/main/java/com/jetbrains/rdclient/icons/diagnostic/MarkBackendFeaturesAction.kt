/*
 * Toggles a diagnostic mode that paints a green background layer behind icons passed through the
 * decorator; the action text names the switch the next click will make.
 */
package com.jetbrains.rdclient.icons.diagnostic

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.JBColor
import com.intellij.ui.LayeredIcon
import com.intellij.util.ui.ColorIcon
import javax.swing.Icon
import kotlin.math.min

class MarkBackendFeaturesAction : AnAction(), DumbAware {

  companion object {
    /**
     * Kept in the companion, so the flag is shared by every instance and only affects icons
     * decorated after it flips.
     */
    private var isEnabled: Boolean = false
    fun decorateIconIfNeeded(icon: Icon): Icon {
      return if (isEnabled) {
        val iconWidth = icon.iconWidth
        val iconHeight = icon.iconHeight

        // The background uses the smaller side: a 16x12 icon gets a 12-pixel ColorIcon in layer 0,
        // beneath the icon in layer 1.
        val min = min(iconWidth, iconHeight)

        LayeredIcon(2).apply {
          setIcon(ColorIcon(min, JBColor.GREEN, true), 0)
          setIcon(icon, 1)
        }
      }
      else {
        icon
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    if (isEnabled) {
      presentation.setText("Disable debugging background for backend icons and etc.")
    }
    else {
      presentation.setText("Enable debugging background for backend icons and etc.")
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    isEnabled = !isEnabled
  }
}
