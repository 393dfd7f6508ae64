/*
 * Builds Swing pieces for bound UI views: a colored-text component and a MigLayout grid panel
 * whose constraints come from one shared string, optionally adjusted by a caller's callback. An
 * extension ties a BeControl's enabled, tooltip and visibility properties to a JComponent,
 * updating the component on each change for as long as the lifetime lasts.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import net.miginfocom.swing.MigLayout
import javax.swing.JPanel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

class BeComponents {
    companion object {
        /** Returns a preconfigured `SimpleColoredComponent`. */
        fun getNewSCCInstance(withRendererMargin: Boolean = false): SimpleColoredComponent {
            return SimpleColoredComponent().apply {
                if (withRendererMargin) {
                    // Pads one pixel above and three below the text, and only when a renderer
                    // margin is requested.
                    ipad = JBUI.insets(1, 0, 3, 0)
                }
                border = JBUI.Borders.empty()
            }
        }

        /** Returns a preconfigured grid `JPanel` with a corresponding `LayoutManager`. */
        fun getNewGridInstance(tuneDefaultLayout: ((MigLayout) -> Unit)? = null): JPanel {
            return JPanel(getMigLayout(tuneDefaultLayout)).apply {
                isOpaque = true
                border = JBUI.Borders.empty(0, 0, 0, 0)
            }
        }

        /** Returns a configured grid `LayoutManager`. */
        fun getMigLayout(tuneDefaultLayout: ((MigLayout) -> Unit)? = null): MigLayout {
            val constraints = getDefaultMigLayoutString()
            // The callback runs after the default constraints are set, so it can override them.
            return MigLayout(constraints).also { tuneDefaultLayout?.invoke(it) }
        }

        /** Returns layout arguments for the grid `LayoutManager` */
        fun getDefaultMigLayoutString() =
            "insets 0, gap 0, hidemode 2, novisualpadding, fill, left"
    }
}

fun BeControl.bindDefaultProperties(lifetime: Lifetime, component: JComponent)
{
  // enabled
  enabled.advise(lifetime) { component.isEnabled = it }

  // Tooltips. Use `toolTipText` property for tooltips.
  tooltip.advise(lifetime) { component.toolTipText = it }

  // Visibility. Use `visible` property for visibility.
  visible.advise(lifetime) {
    // Any value other than Visible hides the component; under the "hidemode 2" default it then
    // takes zero size in the grid.
    component.isVisible = it == ControlVisibility.Visible
    // Revalidating the parent makes its layout reclaim or restore the space; a component not yet
    // added has no parent and is skipped.
    component.parent?.revalidate()
  }
}
