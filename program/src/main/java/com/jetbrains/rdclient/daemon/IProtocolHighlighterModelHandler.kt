/*
 * Contract for a handler of one kind of highlighter model: it accepts models, sets up and compares
 * range highlighters against them, and may return a moved model.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rider.model.HighlighterModel

interface IProtocolHighlighterModelHandler {
       fun accept (model: HighlighterModel) : Boolean
       fun initialize (model: HighlighterModel, highlighter: RangeHighlighter) : Unit
       fun compare (model: HighlighterModel, highlighter: RangeHighlighter) : Boolean
       fun move (startOffset: Int, endOffset: Int, model: HighlighterModel) : HighlighterModel?
}
