// Stand-in for the IDE host's popup factory: list popups are real Swing windows; the popups made
// are recorded.
package com.intellij.openapi.ui.popup

import com.intellij.ui.popup.list.ListPopupImpl

interface ListPopup {
  val listStep: ListPopupStep<Any?>
}

class JBPopupFactory {
  val createdPopups = java.util.concurrent.CopyOnWriteArrayList<ListPopupImpl>()

  fun createListPopup(step: ListPopupStep<*>): ListPopup = ListPopupImpl(step).also { createdPopups.add(it) }

  companion object {
    private val instance = JBPopupFactory()
    @JvmStatic fun getInstance() = instance
  }
}
