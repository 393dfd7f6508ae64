/*
 * Turns backend folding highlighters into editor folds. For an editor, a folding adapter is
 * attached as a markup listener once the contributor exists. A handler stores each highlighter's
 * FoldingInfo in user data, which the adapter builds its regions from. Documents get no handler.
 */
package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rider.model.FoldingHighlighterModel
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.RdMarkupModel

/**
 * Backend foldings become fold regions of the editor: the handler keeps each highlighter's folding
 * info and the editor's folding adapter makes the regions.
 */
open class FrontendFoldingModelSupport(val project: Project) : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler? {
    // Folding belongs to editors.
    return null
  }

  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, editor: Editor): IProtocolHighlighterModelHandler? {
    // The adapter is given a function yielding a predicate that is true only for infos the backend
    // did not mark collapsed by default.
    val adapter = FrontendEditorFoldingModelAdapter(editor) { { info -> !info.collapsedByDefault } }
    MarkupListenerManager.getInstance(project).attachListener(lifetime, editor, adapter)
    return FrontendFoldingModelHandler()
  }
}

class FrontendFoldingModelHandler : IProtocolHighlighterModelHandler {
  override fun accept(model: HighlighterModel) = model is FoldingHighlighterModel

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    model as FoldingHighlighterModel
    // The regions made so far carry over to the updated info.
    val regions = highlighter.foldingInfo?.regions.orEmpty()
    // A new FoldingInfo replaces the old one, so the regions made so far are copied into it; on
    // the first call there is no info and the list starts empty.
    highlighter.foldingInfo = FoldingInfo(model).also { it.regions.addAll(regions) }
  }

  /**
   * A highlighter without folding info never matches, since a non-null placeholder is compared
   * with null; a changed placeholder alone also makes the pair unequal.
   */
  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
    HighlighterModelAgnosticComparator.compare(model, highlighter) &&
    (model as FoldingHighlighterModel).placeholderText == highlighter.foldingInfo?.placeholderText

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel? {
    model as FoldingHighlighterModel
    // Only the offsets change: moving to 10..20 keeps the placeholder, collapse flag, layer,
    // version, id and attribute id as they were.
    return FoldingHighlighterModel(model.placeholderText, model.collapsedByDefault, model.layer, model.isExactRange, model.documentVersion,
                                   model.textToHighlight, model.id, model.attributeId, startOffset, endOffset)
  }
}
