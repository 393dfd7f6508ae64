// Stand-in for the IDE host's speed-search highlighting: nothing to highlight without a search.
package com.intellij.ui.speedSearch

import com.intellij.ui.ColoredTableCellRenderer
import javax.swing.JTable

object SpeedSearchUtil {
  @JvmStatic fun applySpeedSearchHighlighting(table: JTable, renderer: ColoredTableCellRenderer, mainTextOnly: Boolean, selected: Boolean) {}
}
