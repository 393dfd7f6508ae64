/*
 * Installs inlay handling for editors by pairing one FrontendInlayModelAdapter listener with a
 * FrontendInlayModelHandler for each editor's markup model. It also defines the per-highlighter
 * user data through which the two communicate: the InlayInfo and a pending move request.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.util.idea.userData
import com.jetbrains.rider.model.InlayHighlighterModel
import com.jetbrains.rider.model.RdMarkupModel

open class FrontendInlayModelSupport(val project: Project) : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler? {
    // Inlays are not supported for documents.
    return null
  }

  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, editor: Editor): IProtocolHighlighterModelHandler? {
    // The listener stays attached for the given lifetime. The cast requires an EditorImpl, and any
    // other editor type makes it throw.
    MarkupListenerManager.getInstance(project).attachListener(lifetime, editor, FrontendInlayModelAdapter(lifetime, editor as EditorImpl))

    return FrontendInlayModelHandler()
  }
}

/**
 * Holds the InlayInfo written by FrontendInlayModelHandler.initialize and read by the adapter,
 * which sets it to null once a highlighter's last inlay is removed.
 */
var RangeHighlighter.inlayInfo: InlayInfo? by userData()

/**
 * Set only by FrontendInlayModelHandler.initialize, and cleared by the adapter after it handles
 * the request.
 */
var RangeHighlighter.inlayUpdateRequest: InlayHighlighterModel? by userData()

fun InlayHighlighterModel.move(startOffset: Int, endOffset: Int): InlayHighlighterModel {
    // Every field except the two offsets is copied unchanged, including documentVersion.
    return InlayHighlighterModel(text, relatesToPrecedingText, layer, isExactRange, documentVersion, textToHighlight, id, attributeId, startOffset, endOffset)
}
