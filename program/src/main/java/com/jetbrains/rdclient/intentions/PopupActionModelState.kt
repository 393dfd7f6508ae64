/*
 * Holds the latest popup action model with its lifetime in a volatile field that readers fetch as
 * a snapshot, and puts the empty snapshot back once that lifetime ends.
 */
package com.jetbrains.rdclient.intentions

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.PopupActionModel

internal class PopupActionModelState {

  @Volatile
  private var lastPopupActionModel: PopupActionModelSnapshot = PopupActionModelSnapshot.empty

  fun commitNewPopupActionModel(lt: Lifetime, popupActionModel: PopupActionModel) {
    lt.add {
      lastPopupActionModel = PopupActionModelSnapshot.empty
    }
    this.lastPopupActionModel = PopupActionModelSnapshot.Snapshot(lt, popupActionModel)
  }

  fun getPopupActionModel(): PopupActionModelSnapshot = lastPopupActionModel

}
