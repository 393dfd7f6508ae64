/*
 * Extension point through which plugins register line-marker renderer providers. Each provider
 * names itself by id and builds a renderer for a model, or returns null when it cannot.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers

import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.model.LineMarkerHighlighterModel

interface FrontendLineMarkerRendererProvider {
  val id: String

  fun createRenderer(model: LineMarkerHighlighterModel, highlighter: RangeHighlighter): LineMarkerRenderer?

  companion object {
    val EP_NAME = ExtensionPointName.create<FrontendLineMarkerRendererProvider>("com.intellij.rdclient.lineMarkerRenderer")
  }
}
