/*
 * Hands out Swing components for tree and grid cells. Editor requests always build a fresh
 * component, while non-editor requests reuse pooled components in call order, so calling
 * resetCounter before each pass returns the same instances. Every new component is tagged with its
 * editability as a client property.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree

abstract class RdMultiRenderer<T : JComponent, in U:BeControl> : ITreeGridRenderer<U> {

  companion object {
    /**
     * Cancels an edit in progress on a table or tree. Null or any other component type is left
     * alone.
     */
    fun stopEditing(component: JComponent?) {
      when (component) {
        is JTable -> if (component.isEditing)
          component.cellEditor.cancelCellEditing()
        is JTree -> component.cancelEditing()
      }
    }
  }

  private val myElements = mutableListOf<T>()

  abstract fun getNewInstance(isEditor: Boolean, model: U): T

  private fun getNewInstanceAndPutCanHaveEditor(isEditor: Boolean, model: U): T = getNewInstance(isEditor, model).apply {
    putClientProperty(BeControls.isEditableKey, isEditable())
  }

  override fun addUpdate(element: U, lifetime: Lifetime, update: () -> Unit) {
  }

  abstract override fun reset(component: JComponent?, value: U, settings: RdCellSettings): JComponent

  /**
   * Starts at -1 so the first getElement call after a reset moves to slot 0.
   */
  private var currentElementIndex: Int = -1

  /**
   * Example: after resetCounter, the first call takes index 0 and reuses myElements[0] if it
   * exists; otherwise a new component is appended, which puts it at that same index.
   */
  protected fun getElement(isEditor: Boolean, model: U): T =
    if (isEditor)
      getNewInstanceAndPutCanHaveEditor(true, model)
    else {
      currentElementIndex++
      (if (myElements.isNotEmpty() && myElements.size > currentElementIndex) myElements[currentElementIndex] else null)
        ?: getNewInstanceAndPutCanHaveEditor(false, model).also {
          myElements += it
          if (myElements.size > 100)
            logger<RdMultiRenderer<T, U>>().error("Possible leak in renderer detected. Fix it or increase threshold.")
        }
    }

  override fun resetCounter() {
    currentElementIndex = -1
  }
}
