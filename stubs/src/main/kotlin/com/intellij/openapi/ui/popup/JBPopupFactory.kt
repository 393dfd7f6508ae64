// Stand-in for the IDE host's list popup (the factory, in Popups.kt, makes it a real Swing window).
package com.intellij.openapi.ui.popup

import com.intellij.ui.popup.list.ListPopupImpl

interface ListPopup {
  val listStep: ListPopupStep<Any?>
}
