/*
 * Builds a NotificationPanelModel from the panel's id and message, turning each hyperlink into its
 * model through its own convertToModel and keeping the array order.
 */
package com.jetbrains.rdclient.editors.notifications

import com.jetbrains.rider.model.NotificationPanelHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelModel

open class NotificationPanel(val id: String, val message: String, val links: Array<NotificationPanelHyperlinkBase>) {
  fun convertToModel(): NotificationPanelModel {
    val linkModels: Array<NotificationPanelHyperlinkModel> = links.map { it.convertToModel() }.toTypedArray()
    return NotificationPanelModel(id, message, linkModels)
  }
}
