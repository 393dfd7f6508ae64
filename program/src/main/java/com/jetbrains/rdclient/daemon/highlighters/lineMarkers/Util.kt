/*
 * Converts AWT mouse buttons and platform gutter positions to and from their protocol model enums.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.jetbrains.rider.model.LineMarkerPosition
import com.jetbrains.rider.model.MouseButtonKind

/**
 * Accepts only button numbers 1, 2 and 3, as returned by MouseEvent.getButton; any other value,
 * such as 0, throws IllegalStateException.
 */
fun Int.toModel(): MouseButtonKind {
  return when (this) {
    1 -> MouseButtonKind.BUTTON1
    2 -> MouseButtonKind.BUTTON2
    3 -> MouseButtonKind.BUTTON3
    else -> error("unknown button")
  }
}

fun LineMarkerPosition.fromModel(): LineMarkerRendererEx.Position {
  return when (this) {
    LineMarkerPosition.LEFT -> LineMarkerRendererEx.Position.LEFT
    LineMarkerPosition.RIGHT -> LineMarkerRendererEx.Position.RIGHT
    LineMarkerPosition.CUSTOM -> LineMarkerRendererEx.Position.CUSTOM
  }
}
