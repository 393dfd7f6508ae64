// Stand-in for the IDE host API's breadcrumb.
package com.intellij.ui.components.breadcrumbs

import javax.swing.Action
import javax.swing.Icon

interface Crumb {
  fun getIcon(): Icon? = null
  fun getText(): String?
  fun getTooltip(): String? = null
  fun getContextActions(): List<Action> = emptyList()
}
