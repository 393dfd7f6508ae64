// Stand-in for the IDE host API's modality: a state is the stack of modal entities (dialogs) that
// were open when it was taken; NON_MODAL is the empty stack.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.LaterInvocator
import java.awt.Component
import java.awt.EventQueue
import javax.swing.SwingUtilities

open class ModalityState internal constructor(val entities: List<Any>) {
  companion object {
    @JvmField val NON_MODAL: ModalityState = ModalityState(emptyList())
    private val ANY = object : ModalityState(emptyList()) {
      override fun dominates(other: ModalityState) = false
      override fun toString() = "ModalityState.ANY"
    }

    @JvmStatic fun current(): ModalityState = if (EventQueue.isDispatchThread()) LaterInvocator.currentModality() else NON_MODAL
    /** The modality of the modal progress whose process runs on this thread. */
    internal val progressModality = ThreadLocal<ModalityState?>()

    @JvmStatic fun defaultModalityState(): ModalityState = progressModality.get() ?: current()

    /** The state up to the modal window that holds [component], or NON_MODAL when none does. */
    @JvmStatic fun stateForComponent(component: Component): ModalityState {
      val window = component as? java.awt.Window ?: SwingUtilities.getWindowAncestor(component)
      return LaterInvocator.stateOf(window)
    }
  }

  /** True when this state has more modal entities open on top of [other]'s. */
  open fun dominates(other: ModalityState): Boolean =
    other !== ANY && entities.size > other.entities.size && entities.subList(0, other.entities.size) == other.entities

  override fun equals(other: Any?) = this === other || (other is ModalityState && other !== ANY && this !== ANY && other.entities == entities)
  override fun hashCode() = entities.hashCode()
  override fun toString() = "ModalityState$entities"
}
