package com.jetbrains.rdclient.intentions

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.PopupActionModel

/**
 * The popup action model last committed, with the lifetime it holds for; [empty] when there is none.
 */
sealed class PopupActionModelSnapshot {
  object Empty : PopupActionModelSnapshot()

  class Snapshot(val lifetime: Lifetime, val model: PopupActionModel) : PopupActionModelSnapshot()

  companion object {
    val empty: PopupActionModelSnapshot get() = Empty
  }
}
