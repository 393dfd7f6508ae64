package com.jetbrains.rdclient.util.idea.ui

import com.intellij.ui.JBColor
import java.awt.Color

private fun Color.luminance() = (0.2126 * red + 0.7152 * green + 0.0722 * blue) / 255

/**
 * The foreground as is when it stands out from the background (contrast ratio at least 3), else
 * black on a light background and white on a dark one.
 */
fun getContrastedForeground(background: Color, foreground: Color): Color {
    val (light, dark) = listOf(background.luminance(), foreground.luminance()).sortedDescending()
    if ((light + 0.05) / (dark + 0.05) >= 3) return foreground
    return if (background.luminance() > 0.5) Color.BLACK else Color.WHITE
}

/**
 * Theme colours (JBColor) are left to the theme.
 */
fun Color.getContrastedForegroundIfNotThemed(foreground: Color, addContrast: Boolean): Color =
    if (!addContrast || foreground is JBColor || this is JBColor) foreground else getContrastedForeground(this, foreground)
