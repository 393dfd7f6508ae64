/*
 * Turns custom-style highlighter models into editor highlighting by choosing the light or dark
 * attribute set from the global scheme's background and applying it to the highlighter. `accept`
 * picks out `CustomStyleHighlighterModel`. `initialize` and `move` then cast their model
 * unchecked, so a model of any other type makes them throw `ClassCastException`. `compare`
 * delegates to `HighlighterModelAgnosticComparator`, and `move` returns a rebuilt model instead of
 * changing the old one.
 */
package com.jetbrains.rdclient.daemon.highlighters.customStyle

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.ui.ColorUtil
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rdclient.daemon.util.toIdeaAttributes
import com.jetbrains.rider.model.CustomStyleHighlighterModel
import com.jetbrains.rider.model.HighlighterModel

internal class FrontendCustomStyleHighlighterModelHandler(
  private val editorColorsManager: EditorColorsManager
) : IProtocolHighlighterModelHandler {

  override fun accept(model: HighlighterModel) = model is CustomStyleHighlighterModel

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    model as CustomStyleHighlighterModel
    // The cast gives access to the settable `textAttributes`, and any other highlighter
    // implementation throws here.
    highlighter as RangeHighlighterEx
    // The scheme is read once, when the highlighter is initialized, so the attributes match the
    // background at that moment.
    val attributeModel = if (isDarkScheme()) model.darkAttributes else model.lightAttributes // TODO: change color on theme switch
    highlighter.textAttributes = toIdeaAttributes(attributeModel)
  }
  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter) = HighlighterModelAgnosticComparator.compare(model, highlighter)

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
    model as CustomStyleHighlighterModel
    // Every field is copied in constructor order and only the offsets are replaced; for example, a
    // model at 10..20 moved to 15..25 keeps its attributes, id, layer and documentVersion.
    return CustomStyleHighlighterModel(model.lightAttributes,
                                       model.darkAttributes,
                                       model.layer,
                                       model.isExactRange,
                                       model.documentVersion,
                                       model.textToHighlight,
                                       model.id,
                                       model.attributeId,
                                       startOffset,
                                       endOffset)
  }

  private fun isDarkScheme(): Boolean {
    // `ColorUtil.isDark` judges the global editor scheme's default background, not any per-editor
    // scheme.
    return ColorUtil.isDark(editorColorsManager.globalScheme.defaultBackground)
  }
}
