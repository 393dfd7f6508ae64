/*
 * Base gutter renderer for protocol line markers. It reports a fixed position and shows a string
 * tooltip pulled through a FrontendTooltipProvider. Mouse clicks are forwarded to the protocol
 * action model, tagged with the highlighter id, and subclasses only paint. With no tooltip
 * provider the tooltip stays null; with no action model the marker is not clickable.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.toModel
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipCalculator
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rider.model.LineMarkerActionEvent
import com.jetbrains.rider.model.LineMarkerActionModel
import com.jetbrains.rider.model.StringTooltipModel
import com.jetbrains.rider.model.TooltipModel

import java.awt.event.MouseEvent

abstract class FrontendLineMarkerRenderer(
  private val highlighterId: Long,
  private val _position: LineMarkerRendererEx.Position = LineMarkerRendererEx.Position.RIGHT,
  private val actionModel: LineMarkerActionModel?,
  private val tooltipProvider: FrontendTooltipProvider?
) : LineMarkerRendererEx, ActiveGutterRenderer {
  private val tooltipCalculator = tooltipProvider?.let { tooltipProvider ->
    object : FrontendTooltipCalculator(highlighterId, tooltipProvider) {
      override fun updateData(tooltipModel: TooltipModel?) {
        // A null model clears the tooltip; non-string models are ignored
        if (tooltipModel == null || tooltipModel is StringTooltipModel) {
          // The cast cannot fail, because the check above lets through only null or a
          // StringTooltipModel.
          tooltip = (tooltipModel as StringTooltipModel?)?.text
        }
      }
    }
  }

  private var tooltip: String? = null

  override fun getTooltipText(): String? {
    // Calls the calculator first, then returns the field that only updateData writes.
    tooltipCalculator?.calculateTooltip()
    return tooltip
  }

  override fun getPosition(): LineMarkerRendererEx.Position {
    return _position
  }

  override fun canDoAction(e: MouseEvent): Boolean {
    return actionModel != null
  }

  override fun doAction(editor: Editor, e: MouseEvent) {
    // Sends the highlighter id and the mouse button; toModel throws for buttons outside 1 to 3.
    actionModel?.click?.fire(LineMarkerActionEvent(highlighterId, e.button.toModel()))
  }
}
