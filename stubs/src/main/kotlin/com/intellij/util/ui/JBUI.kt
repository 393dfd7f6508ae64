// Stand-in for the IDE host API's scaled UI metrics, borders and theme colours (scale 1).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border
import javax.swing.border.CompoundBorder

object JBUI {
  @JvmStatic fun scale(i: Int) = i
  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int) = Insets(top, left, bottom, right)
  @JvmStatic fun emptyInsets() = Insets(0, 0, 0, 0)

  object Borders {
    @JvmStatic fun empty(): Border = BorderFactory.createEmptyBorder()
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)
    @JvmStatic fun customLine(color: Color, top: Int, left: Int, bottom: Int, right: Int): Border =
      BorderFactory.createMatteBorder(top, left, bottom, right, color)
    @JvmStatic fun merge(source: Border?, extra: Border, extraIsOutside: Boolean): Border =
      if (source == null) extra else if (extraIsOutside) CompoundBorder(extra, source) else CompoundBorder(source, extra)
  }

  object CurrentTheme {
    object Label {
      /**
       * selected is ignored in this stub; the host gives another colour for selected labels.
       */
      @JvmStatic fun disabledForeground(selected: Boolean): Color = UIUtil.getLabelDisabledForeground()
    }
    object NewClassDialog {
      @JvmStatic fun bordersColor(): Color = Color.gray
    }
    object Focus {
      /**
       * active is ignored in this stub; the host's focus colours differ between active and
       * inactive.
       */
      @JvmStatic fun errorColor(active: Boolean): Color = Color.red
      @JvmStatic fun warningColor(active: Boolean): Color = Color.orange
    }
  }
}
