package com.jetbrains.rdclient.protocol

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.view
import java.awt.Component
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities

/**
 * The modalities under which the protocol queue may be pumped: non-modal, and those of the modal
 * windows that allow it.
 */
interface IPermittedModalities {
  /**
   * Calls [handler] with the innermost permitted modality and a lifetime that ends when it changes.
   */
  fun viewPermittedModality(lifetime: Lifetime, handler: (Lifetime, ModalityState) -> Unit)

  /**
   * Permits the modality of [component]'s window from the moment it is shown until [disposable] is
   * disposed.
   */
  fun allowPumpProtocolForComponent(component: Component, disposable: Disposable)

  fun allowPumpProtocolUnderCurrentModality()

  companion object {
    fun getInstance(): IPermittedModalities = ServiceManager.getService(IPermittedModalities::class.java)
  }
}

class PermittedModalities : IPermittedModalities {
  private val permitted = arrayListOf<ModalityState>()
  private val innermost = Property(ModalityState.NON_MODAL)

  override fun viewPermittedModality(lifetime: Lifetime, handler: (Lifetime, ModalityState) -> Unit) {
    innermost.view(lifetime, handler)
  }

  override fun allowPumpProtocolForComponent(component: Component, disposable: Disposable) {
    val window = component as? Window ?: SwingUtilities.getWindowAncestor(component)
    var state: ModalityState? = null
    val permit = { if (state == null) state = ModalityState.stateForComponent(window).also { add(it) } }
    // A dialog is registered before it is shown; its modality exists only once it is open.
    if (window.isShowing) permit()
    else window.addWindowListener(object : WindowAdapter() {
      override fun windowOpened(e: WindowEvent) = permit()
    })
    Disposer.register(disposable, object : Disposable {
      override fun dispose() { state?.let { remove(it) } }
    })
  }

  override fun allowPumpProtocolUnderCurrentModality() {
    add(ModalityState.current())
  }

  private fun add(state: ModalityState) = update { permitted.add(state) }

  private fun remove(state: ModalityState) = update { permitted.remove(state) }

  private fun update(change: () -> Unit) {
    val value = synchronized(permitted) {
      change()
      permitted.maxByOrNull { it.entities.size } ?: ModalityState.NON_MODAL
    }
    innermost.set(value)
  }
}
