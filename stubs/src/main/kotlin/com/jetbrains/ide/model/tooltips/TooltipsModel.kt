// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.ide.model.tooltips

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime

class TooltipsModel private constructor() {
  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(TooltipsModel::class.java) { TooltipsModel() }
  }
}
