/*
 * Prefetches tooltips while the mouse moves over an editor, so asynchronous tooltips can be ready
 * when shown. On each move it finds the text offset under the pointer. Every highlight info at
 * that offset that uses a non-synchronous provider is then asked to start its tooltip calculation.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdclient.document.getTextControlId

class FrontendLazyTooltipHighlightInfoRequester : EditorMouseMotionListener{
    override fun mouseMoved(e: EditorMouseEvent) {
        if(Registry.`is`("ide.disable.editor.tooltips")) {
            return
        }

        val offset = getTargetOffset(e)
        if (offset == -1) {
            return
        }

        val editor = e.editor
        if (editor.getTextControlId() == null) return

        // With creation disabled the model may be absent; the as? cast then yields null and
        // nothing is processed.
        val model = DocumentMarkupModel.forDocument(editor.document, editor.project, false)
        (model as? MarkupModelEx)?.processRangeHighlightersOverlappingWith(offset, offset) { marker ->
            ProgressManager.checkCanceled()
            val info = marker.errorStripeTooltip
            if (info is FrontendAsyncTooltipHighlightInfo) {
                if (info.tooltipProvider !is FrontendSynchronousTooltipProvider) {
                    info.calculateTooltip()
                }
            }
            // Returning true keeps the iteration going over all overlapping highlighters.
            true
        }
    }

    /**
     * Returns -1 unless the editor is an EditorEx with a project and the pointer is in the editing
     * area. The pointer must also have no modifier keys held, be over text and not be over a
     * folding placeholder.
     */
    private fun getTargetOffset(event: EditorMouseEvent): Int {
        val editor = event.editor
        val point = event.mouseEvent.point
        if (editor is EditorEx && editor.project != null) {
            if (event.area != EditorMouseEventArea.EDITING_AREA) return -1
            if (event.mouseEvent.modifiers != 0) return -1
            if (!EditorUtil.isPointOverText(editor, point)) return -1
            if (editor.foldingModel.getFoldingPlaceholderAt(point) == null) return editor.logicalPositionToOffset(editor.xyToLogicalPosition(point))
        }
        return -1
    }
}
