// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.ide.model.uicontext

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class UiContextModel private constructor() {
  /** The UI context the user is in (the focused place), as the frontend reports it. */
  val currentContext: IProperty<String?> = Property(null)

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(UiContextModel::class.java) { UiContextModel() }
  }
}
