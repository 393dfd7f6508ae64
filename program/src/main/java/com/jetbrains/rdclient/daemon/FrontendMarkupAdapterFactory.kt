/*
 * Creates the default FrontendMarkupAdapter by wrapping the protocol and editor markup models.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.ex.MarkupModelEx
import com.jetbrains.rdclient.daemon.components.HighlighterRegistrationHostImpl
import com.jetbrains.rider.model.RdMarkupModel

open class FrontendMarkupAdapterFactory {
    /**
     * Open so that subclasses can return another adapter; the default passes
     * HighlighterRegistrationHostImpl.getInstance() and the given compound handler.
     */
    open fun create(rdMarkup : RdMarkupModel,
    ideaMarkup : MarkupModelEx,
    compoundHandler : CompoundHighlighterModelsHandler) : FrontendMarkupAdapter {
        return FrontendMarkupAdapterImpl(rdMarkup, ideaMarkup, HighlighterRegistrationHostImpl.getInstance(), compoundHandler)
    }
}
