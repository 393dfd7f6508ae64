/*
 * Builds a callback hyperlink model whose clicked signal runs the supplied callback for as long as
 * lifetimeForCallback lasts.
 */
package com.jetbrains.rdclient.editors.notifications

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.NotificationPanelCallbackHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelHyperlinkModel

class NotificationPanelCallbackHyperlink(private val lifetimeForCallback: Lifetime,
                                         text: String,
                                         closeAfterClick: Boolean,
                                         private val callback: (Unit) -> Unit) : NotificationPanelHyperlinkBase(text, closeAfterClick) {
  override fun convertToModel(): NotificationPanelHyperlinkModel {
    val result = NotificationPanelCallbackHyperlinkModel(text, closeAfterClick)
    // Each convertToModel call creates a new model and subscribes the callback to it, so
    // converting twice gives two separate subscriptions under the same lifetime.
    result.clicked.advise(lifetimeForCallback, callback)
    return result
  }
}
