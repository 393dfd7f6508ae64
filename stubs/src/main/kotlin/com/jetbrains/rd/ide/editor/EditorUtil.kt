// Stand-in for the platform layer's editor helpers: members the project calls.
package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.jetbrains.rider.model.DocOffsetAndVirtualModel
import com.jetbrains.rider.model.RdTextRange
import com.jetbrains.rider.model.ScrollKind
import com.jetbrains.rider.model.TextControlId
import java.awt.Point

fun ScrollKind.toScrollType(): ScrollType = when (this) {
  ScrollKind.MakeVisible -> ScrollType.MAKE_VISIBLE
  ScrollKind.Center -> ScrollType.CENTER
  ScrollKind.CenterUp -> ScrollType.CENTER_UP
  ScrollKind.CenterDown -> ScrollType.CENTER_DOWN
  ScrollKind.Relative -> ScrollType.RELATIVE
}

/** The document range shown in the editor's visible area. */
fun calculateVisibleRange(editor: Editor): RdTextRange {
  val area = editor.scrollingModel.visibleArea
  val start = editor.logicalPositionToOffset(editor.xyToLogicalPosition(Point(0, area.y)))
  val end = editor.logicalPositionToOffset(editor.xyToLogicalPosition(Point(area.width, area.y + area.height)))
  return RdTextRange(start, end)
}

fun DocOffsetAndVirtualModel.toDebugString() = if (virtualDelta == 0) "$offset" else "$offset+$virtualDelta"

fun TextControlId.toDebugString() = "${documentId.filePath}#$tabIndex($kind, $clientId)"

/** The caret nearest the start of the document. */
fun com.intellij.openapi.editor.CaretModel.getTheFirstCaretOffset(): com.intellij.openapi.editor.Caret = allCarets.minByOrNull { it.offset } ?: primaryCaret
