/*
 * Caches one renderer per BeControl class, looked up once from ViewRegistry. It uses the renderer
 * to build cell components, to report whether a control can be edited, and to reset the counters
 * of every cached renderer.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JLabel

class RdRendererCache(private val project: Project) {

  /**
   * Keyed by the control's runtime class name, so all controls of one class share a single
   * renderer.
   */
  private val myCache = ConcurrentHashMap<String, ITreeGridRenderer<BeControl>?>()
  private fun Class<*>.getKey(): String {
    return this.name
  }

  fun getByKey(control: BeControl, project: Project): ITreeGridRenderer<BeControl>? =
    myCache.computeIfAbsent(control::class.java.getKey()) {
      ViewRegistry.getInstance(project).getRenderer<BeControl>(control)
    }

  fun getComponent(control: BeControl, table: JComponent?, settings: RdCellSettings) : JComponent {
    //todo:do we need to reset it here, or it will be reset before
    return getByKey(control, project)?.reset(table, control, settings)?.also {
      // `?:` binds tighter than `==`, so a null visibility counts as Visible.
      it.isVisible = control.visible.valueOrNull ?: ControlVisibility.Visible == ControlVisibility.Visible
    } ?: JLabel("Invalid")
  }

  fun resetCounter() {
    myCache.forEach { (_, renderer) -> renderer?.resetCounter() }
  }

  fun isEditable(model: BeControl?): Boolean {
    // Returns false for a null model or a control class without a renderer.
    return model?.let { getByKey(it, project)?.containsEditor(it) } ?: false
  }
}
