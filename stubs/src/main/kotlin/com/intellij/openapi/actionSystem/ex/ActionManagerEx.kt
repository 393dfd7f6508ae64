// Stand-in for the IDE host's extended action manager: popup menu listeners.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

abstract class ActionManagerEx : ActionManager() {
  /**
   * Only releases reach these listeners, whereas the host's also tells them when a popup menu is
   * created.
   */
  private val popupMenuListeners = CopyOnWriteArrayList<ActionPopupMenuListener>()

  fun addActionPopupMenuListener(listener: ActionPopupMenuListener, parentDisposable: Disposable) {
    popupMenuListeners.add(listener)
    Disposer.register(parentDisposable, object : Disposable { override fun dispose() { popupMenuListeners.remove(listener) } })
  }

  /** Called by whoever closes an action popup menu. */
  fun firePopupMenuReleased(menu: ActionPopupMenu) = popupMenuListeners.forEach { it.actionPopupMenuReleased(menu) }

  companion object {
    @JvmStatic fun getInstanceEx(): ActionManagerEx = ActionManager.getInstance() as ActionManagerEx
  }
}
