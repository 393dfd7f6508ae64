/*
 * Connects custom-style highlighting to the protocol highlighter pipeline by creating a new
 * handler on each request, built on the application `EditorColorsManager` rather than on the
 * lifetime, markup model or document it receives.
 */
package com.jetbrains.rdclient.daemon.highlighters.customStyle

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rider.model.RdMarkupModel

internal class FrontendCustomStyleHighlighterModelSupport : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler {
    return FrontendCustomStyleHighlighterModelHandler(EditorColorsManager.getInstance())
  }
}
