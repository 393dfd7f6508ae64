package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key
import com.jetbrains.rdclient.util.idea.userData
import com.jetbrains.rider.model.FoldingHighlighterModel

/**
 * What a backend folding highlighter folds to, and the fold regions made for it in each editor.
 */
class FoldingInfo(val placeholderText: String, val collapsedByDefault: Boolean, val attributeId: String) {
  val regions: MutableList<FoldRegion> = mutableListOf()

  constructor(model: FoldingHighlighterModel) : this(model.placeholderText, model.collapsedByDefault, model.attributeId)
}

var RangeHighlighter.foldingInfo: FoldingInfo? by userData()

private val DOC_COMMENT_KEY = Key.create<Boolean>("FoldRegion.docComment")
private val DEFINITION_KEY = Key.create<Boolean>("FoldRegion.definition")

/** The backend names doc comment and definition foldings in their attribute ids. */
fun isDocComment(info: FoldingInfo) = info.attributeId.contains("DocComment", ignoreCase = true)

fun isDefinition(info: FoldingInfo) = info.attributeId.contains("Definition", ignoreCase = true)

fun markAsDocComment(region: FoldRegion) = region.putUserData(DOC_COMMENT_KEY, true)

fun markAsDefinition(region: FoldRegion) = region.putUserData(DEFINITION_KEY, true)
