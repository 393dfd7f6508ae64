/*
 * Holds a link's label text and close-after-click flag; subclasses build the matching model.
 */
package com.jetbrains.rdclient.editors.notifications

import com.jetbrains.rider.model.NotificationPanelHyperlinkModel

abstract class NotificationPanelHyperlinkBase(val text: String, val closeAfterClick: Boolean) {
  abstract fun convertToModel(): NotificationPanelHyperlinkModel
}
