// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime

class TestModel private constructor() {
  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(TestModel::class.java) { TestModel() }
  }
}
