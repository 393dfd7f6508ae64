/*
 * Serves as the single top-level group for the usage view. It shows the view's custom title when
 * the view supplies one and a fixed text otherwise. All instances are equal, hash alike and sort
 * before every other kind of group.
 */
package com.jetbrains.rdclient.usages

import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageView

class FrontendRootUsageGroup : UsageGroup {
    val title = "Found usages"
    override fun getText(view: UsageView?) = (view as? UsageViewWithCustomRootTitle)?.customTitle ?: title
    override fun getIcon(isOpen: Boolean) = null
    override fun getFileStatus() = null

    override fun isValid() = true
    override fun update() {}

    override fun canNavigate() = false
    override fun canNavigateToSource() = false
    override fun navigate(requestFocus: Boolean){}

    override fun compareTo(other: UsageGroup?) = if (other is FrontendRootUsageGroup) 0 else -1
    override fun equals(other: Any?) = other is FrontendRootUsageGroup
    override fun hashCode() = title.hashCode()
    override fun toString() = title
}
