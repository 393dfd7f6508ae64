// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class UIAutomationInteractionModel private constructor() {
  /** The dialogs the backend wants shown (BeDialog entries). */
  val activeDialogs = ViewableList<ProtoViewModel>()
  /** The control the backend wants shown as a popup, or null. */
  val currentPopup: IProperty<BeControl?> = Property(null)

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(UIAutomationInteractionModel::class.java) { UIAutomationInteractionModel() }
  }
}
