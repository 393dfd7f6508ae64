/*
 * Base for application components whose lifetime is nested in the application's lifetime and ends
 * on dispose.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseComponent
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.Lifetime

abstract class LifetimedApplicationComponent: BaseComponent, Disposable {
  private val lifetimeDefinition = ApplicationManager.getApplication().defineNestedLifetime()
  val componentLifetime: Lifetime = lifetimeDefinition.lifetime

  override fun dispose() {
    // Terminating ends componentLifetime, so anything bound to it is released along with the
    // component.
    lifetimeDefinition.terminate()
  }
}
