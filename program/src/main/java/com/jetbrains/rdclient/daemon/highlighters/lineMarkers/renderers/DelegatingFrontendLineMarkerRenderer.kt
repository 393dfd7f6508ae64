/*
 * Lets any existing LineMarkerRenderer draw a marker. The FrontendLineMarkerRenderer base supplies
 * the gutter position, the tooltip text and click forwarding to the protocol, so painting and
 * behaviour can be combined freely.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rider.model.LineMarkerActionModel

import java.awt.Graphics
import java.awt.Rectangle

class DelegatingFrontendLineMarkerRenderer(
  private val delegate: LineMarkerRenderer,
  highlighterId: Long,
  position: LineMarkerRendererEx.Position,
  actionModel: LineMarkerActionModel?,
  tooltipProvider: FrontendTooltipProvider?
) : FrontendLineMarkerRenderer(highlighterId, position, actionModel, tooltipProvider) {
  /**
   * Only painting is delegated.
   */
  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    delegate.paint(editor, g, r)
  }
}
