/*
 * Supplies a brace handler for each markup model; it ignores the lifetime, markup model and
 * document and returns a new FrontendMatchedBraceModelHandler, which has no fields, on every call.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rider.model.RdMarkupModel

class FrontendMatchedBraceModelSupport : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler? {
    return FrontendMatchedBraceModelHandler()
  }
}
