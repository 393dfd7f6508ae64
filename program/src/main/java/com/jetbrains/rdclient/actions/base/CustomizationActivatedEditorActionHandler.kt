/*
 * Editor action handler whose frontend update defers to a customization found for the action id.
 * This happens only while the registry flag for backend action handlers is on; without the flag,
 * or without a customization, it reports false.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.registry.Registry

open class CustomizationActivatedEditorActionHandler(actionId: String, baseHandler: EditorActionHandler) : FrontendEditorActionHandler(actionId, baseHandler) {
  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    val strategyOverride = Registry.`is`("rdclient.backend.actionHandlers")

    if (!strategyOverride) return false

    val customization = findCustomization(dataContext, frontendActionId)
    if (customization != null) {
      return customization.frontendUpdate(frontendActionId, dataContext, presentation, place)
    }

    return false
  }
}
