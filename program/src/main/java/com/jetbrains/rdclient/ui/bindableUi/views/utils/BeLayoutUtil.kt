package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.awt.Font
import javax.swing.JTextField
import javax.swing.UIManager

/** The text field font in the settings' style, two points smaller or larger for SMALL and LARGE. */
fun BeTextSettings.getFont(): Font {
    val base = UIManager.getFont("TextField.font") ?: JTextField().font
    val style = when (fontStyle.valueOrDefault(BeFontStyle.DEFAULT)) {
        BeFontStyle.BOLD -> Font.BOLD
        BeFontStyle.ITALIC -> Font.ITALIC
        else -> Font.PLAIN
    }
    val size = base.size2D + when (fontSize.valueOrDefault(BeFontSize.DEFAULT)) {
        BeFontSize.SMALL -> -2
        BeFontSize.LARGE -> 2
        else -> 0
    }
    return base.deriveFont(style, size)
}

/** Pixels of a margin type; none for null. */
fun marginTypeToPx(type: BeMarginType?): Int = JBUI.scale(when (type) {
    null, BeMarginType.None -> 0
    BeMarginType.OnePx -> 1
    BeMarginType.TinySpacing -> 2
    BeMarginType.DefaultIntercellSpacing, BeMarginType.SmallSpacing -> 4
    BeMarginType.MediumSpacing -> 8
    BeMarginType.LargeSpacing -> 16
})

/** The MigLayout component constraint that places a cell by the alignment. */
fun toDock(alignment: BeAlignment): String = when (alignment) {
    BeAlignment.Left -> "align left"
    BeAlignment.Right -> "align right"
    BeAlignment.Center -> "align center"
    BeAlignment.Stretch -> "grow, push"
}

/** The MigLayout gap (left right top bottom) of the margin. */
fun BeMargin.marginToMig(): String = "gap ${left}px ${right}px ${top}px ${bottom}px"
