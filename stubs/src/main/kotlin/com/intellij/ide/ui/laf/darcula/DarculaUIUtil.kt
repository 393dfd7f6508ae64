// Stand-in for the IDE host API's look-and-feel outline kinds (the `JComponent.outline` property) and
// their paint colours.
package com.intellij.ide.ui.laf.darcula

import com.intellij.util.ui.JBUI
import java.awt.Graphics2D

object DarculaUIUtil {
  enum class Outline {
    error, warning;

    fun setGraphicsColor(g: Graphics2D, focused: Boolean) {
      g.color = if (this == error) JBUI.CurrentTheme.Focus.errorColor(focused) else JBUI.CurrentTheme.Focus.warningColor(focused)
    }
  }
}
