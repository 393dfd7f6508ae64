/*
 * Turns a settings hyperlink into its model, carrying settingsLink along with the label text and
 * close flag; each call returns a new model object.
 */
package com.jetbrains.rdclient.editors.notifications

import com.jetbrains.rider.model.NotificationPanelHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelOpenSettingsHyperlinkModel

class NotificationPanelOpenSettingsHyperlink(text: String,
                                             closeAfterClick: Boolean,
                                             val settingsLink: String) : NotificationPanelHyperlinkBase(text, closeAfterClick) {
  override fun convertToModel(): NotificationPanelHyperlinkModel {
    return NotificationPanelOpenSettingsHyperlinkModel(settingsLink, text, closeAfterClick)
  }
}
