/*
 * Project-level extension point whose implementations may build a highlighter model handler for a
 * markup model and document, kept for the given lifetime. A null result means the implementation
 * offers no handler for that markup model.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdMarkupModel

interface IProtocolHighlighterModelSupport {
       fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler?
       @JvmDefault
       fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, editor: Editor): IProtocolHighlighterModelHandler? {
                // Implementers need only the document variant, because this default passes on the
                // editor's document.
                return createHandler(lifetime, markupModel, editor.document)
       }

       companion object {
             val EP_NAME = ProjectExtensionPointName<IProtocolHighlighterModelSupport>("com.intellij.rdclient.highlighterModelSupport")
       }
}
