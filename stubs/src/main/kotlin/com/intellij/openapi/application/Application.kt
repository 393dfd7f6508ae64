// Stand-in for the IDE host API's application: the Swing event thread is the UI thread; read and
// write actions run inline. Services and components come from the plug-in descriptor.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Condition
import java.awt.EventQueue
import java.awt.GraphicsEnvironment

open class Application : ComponentManager() {
  var isUnitTestMode: Boolean = false
  val picoContainer: ComponentManager get() = this
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
  val isDispatchThread: Boolean get() = EventQueue.isDispatchThread()
  val noneModalityState: ModalityState get() = ModalityState.NON_MODAL

  private val never = Condition<Any?> { false }

  fun invokeLater(runnable: Runnable) = invokeLater(runnable, ModalityState.defaultModalityState(), never)
  fun invokeLater(runnable: Runnable, state: ModalityState, expired: Condition<*>) = LaterInvocator.invokeLater(runnable, state, expired)

  /**
   * Read and write actions here take no lock and check no thread; the IDE locks and confines
   * writes to its UI thread.
   */
  fun <T> runReadAction(computable: Computable<T>): T = computable.compute()
  fun <T> runWriteAction(computable: Computable<T>): T = computable.compute()
  fun runWriteAction(runnable: Runnable) = runnable.run()

  fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }
}


object ApplicationManager {
  private var application: Application? = null
  /**
   * Throws when unset; the IDE returns null.
   */
  @JvmStatic fun getApplication(): Application = application!!
  @JvmStatic fun setApplication(app: Application?) { application = app }
}

fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(action))
fun <T> runWriteAction(action: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(action))
