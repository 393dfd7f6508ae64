/*
 * Supplies the line-marker markup model extensions for a document: a tooltip provider and an
 * action model. Each model is named by the string form of a companion key.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rider.model.LineMarkerActionModel
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.TooltipProviderModel

class FrontendLineMarkerMarkupExtension : IFrontendProtocolMarkupExtension {
  /**
   * Each call builds a new list with fresh models, and the lifetime and document are not used.
   */
  override fun createExtensions(lifetime: Lifetime, document: Document): List<MarkupModelExtension> {
    return listOf<MarkupModelExtension>(
      TooltipProviderModel(LINE_MARKER_TOOLTIPS_KEY.toString()),
      LineMarkerActionModel(LINE_MARKER_ACTIONS_KEY.toString()))
  }

  companion object {
    /**
     * In the IntelliJ platform, a Key's toString returns the name given to Key.create, and that
     * name is what the model constructors above receive.
     */
    val LINE_MARKER_TOOLTIPS_KEY : Key<TooltipProviderModel> = Key.create("LINE_MARKER_TOOLTIPS_KEY")
    val LINE_MARKER_ACTIONS_KEY : Key<LineMarkerActionModel> = Key.create("LINE_MARKER_ACTIONS_KEY")
  }
}
