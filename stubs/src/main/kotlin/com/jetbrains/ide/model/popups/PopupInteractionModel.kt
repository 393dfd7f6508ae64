// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rider.model.IconModel

class PopupInteractionModel private constructor() {
  /** The backend's open list popups by identity. */
  val popups: IMutableViewableMap<Int, RdPopupMenuModel> = ViewableMap()
  /** The user chose the item at [RdPopupChoice.index] of popup [RdPopupChoice.identity]. */
  val itemChosen = Signal<RdPopupChoice>()
  /** The user closed popup identity without a choice. */
  val popupCancelled = Signal<Int>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(PopupInteractionModel::class.java) { PopupInteractionModel() }
  }
}

class RdPopupMenuModelItem(val text: String, val icon: IconModel? = null, val isSeparator: Boolean = false)

class RdPopupMenuItems(val value: List<RdPopupMenuModelItem>)

class RdPopupMenuModel(val title: String?, val footer: String?) {
  val items = RdOptionalProperty<RdPopupMenuItems>()
}

data class RdPopupChoice(val identity: Int, val index: Int)
