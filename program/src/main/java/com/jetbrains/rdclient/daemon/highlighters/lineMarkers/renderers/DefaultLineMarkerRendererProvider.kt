/*
 * Default renderer provider that builds a plain DefaultLineMarkerRenderer, coloured by the text
 * attributes key for the model's attribute id and drawn at the model's thickness.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers

import com.intellij.openapi.editor.markup.DefaultLineMarkerRenderer
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rider.model.LineMarkerHighlighterModel

class DefaultLineMarkerRendererProvider : FrontendLineMarkerRendererProvider {
  override val id: String = ID

  override fun createRenderer(model: LineMarkerHighlighterModel, highlighter: RangeHighlighter): LineMarkerRenderer? {
    // An attribute id with no registered key yields null, so the highlighter gets no renderer from
    // this provider.
    val key = HighlighterRegistrationHost.getInstance().getTextAttributesKey(model.attributeId) ?: return null
    return DefaultLineMarkerRenderer(key, model.thickness)
  }

  companion object {
    val ID: String = "DefaultLineMarkerRendererProvider"
  }
}
