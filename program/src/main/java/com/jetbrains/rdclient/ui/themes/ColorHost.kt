/*
 * Maps theme color ids from the model to Swing colors through a fixed lookup table that each
 * instance builds once. Callers get the shared instance from the service manager and call
 * getColor. An id that is missing from the table is logged as an error and falls back to black.
 */
package com.jetbrains.rdclient.ui.themes

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.UIUtil
import com.jetbrains.rider.model.ColorId
import com.jetbrains.rider.model.ThemeColorId
import java.awt.Color

class ColorHost {

  private val logger = Logger.getInstance(ColorHost::class.java)

  private val enumMap: Map<ColorId, Color> = mapOf(
    ColorId.DefaultForeground to JBColor.black,
    ColorId.Gray to JBColor.gray,
    ColorId.LabelForeground to UIUtil.getLabelForeground(),
    ColorId.LabelForegroundBrighter to JBColor(Gray.x00, Gray.xFF),
    ColorId.LabelDisabled to UIUtil.getLabelDisabledForeground(),
    ColorId.ListBackground to UIUtil.getListBackground()
  )

  /**
   * The lookup uses the wrapped enum, so any two ThemeColorId values holding the same ColorId
   * resolve to the same color.
   */
  fun getColor(colorId: ThemeColorId): Color = enumMap[colorId.id] ?: run {
    logger.error("Can't resolve color by enum: $colorId")
    JBColor.BLACK
  }

  companion object {
    fun getInstance(): ColorHost = ServiceManager.getService(ColorHost::class.java)
  }
}
