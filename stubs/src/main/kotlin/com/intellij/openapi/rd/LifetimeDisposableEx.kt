// Stand-in for the IDE host API's lifetime bridge: a lifetime that ends when the disposable is
// disposed.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun Disposable.defineNestedLifetime(): LifetimeDefinition {
  val def = LifetimeDefinition()
  if (Disposer.isDisposed(this)) def.terminate()
  else Disposer.register(this, object : Disposable { override fun dispose() = def.terminate() })
  return def
}

fun Disposable.createLifetime() = defineNestedLifetime().lifetime

/** Runs [action] with a lifetime that ends with this disposable, unless it is already disposed. */
fun Disposable.doIfAlive(action: (com.jetbrains.rd.util.lifetime.Lifetime) -> Unit) {
  if (!Disposer.isDisposed(this)) action(createLifetime())
}

/** A disposable that is disposed when the lifetime ends. */
fun com.jetbrains.rd.util.lifetime.Lifetime.createNestedDisposable(debugName: String = "createNestedDisposable"): Disposable {
  val disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }
  onTerminationIfAlive { Disposer.dispose(disposable) }.let { alive -> if (!alive) Disposer.dispose(disposable) }
  return disposable
}
