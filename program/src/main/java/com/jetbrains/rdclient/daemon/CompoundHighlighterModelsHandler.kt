/*
 * Routes each highlighter-model operation to the one handler in the list whose accept returns
 * true, so several model-specific handlers can sit behind a single
 * IProtocolHighlighterModelHandler. Every call (accept, initialize, compare, move) first resolves
 * that handler with getHandler, which scans the whole list each time. If no handler or more than
 * one handler claims a model, IllegalArgumentException is thrown, so callers get an exception
 * rather than a false or null result.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rider.model.HighlighterModel

/** This handler route work to specific specific [IProtocolHighlighterModelHandler] which claims to handle specific model */
class CompoundHighlighterModelsHandler(private val handlers: List<IProtocolHighlighterModelHandler>) : IProtocolHighlighterModelHandler {

    /**
     * Never returns false: getHandler is called only to find out whether exactly one handler
     * matches, and it throws otherwise.
     */
    override fun accept(model: HighlighterModel): Boolean {
        getHandler(model)
        return true
    }

    override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
        getHandler(model).initialize(model, highlighter)
    }

    override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
        return getHandler(model).compare(model, highlighter)
    }

    override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel? {
        return getHandler(model).move(startOffset, endOffset, model)
    }

    fun getHandler(model: HighlighterModel): IProtocolHighlighterModelHandler {
        var matchingHandler: IProtocolHighlighterModelHandler? = null
        // The scan continues past the first match, so a second accepting handler is reported
        // instead of being silently shadowed by list order.
        handlers.forEach { handler ->
            if(!handler.accept(model))
                return@forEach
            else if (matchingHandler != null)
                throw java.lang.IllegalArgumentException("Both '${matchingHandler!!::class.qualifiedName}' and '${handler::class.qualifiedName}' are registered for ${model.prettyPrint()}, class: ${model::class.qualifiedName}" )
            else
                matchingHandler = handler
        }
        if (matchingHandler == null) {
            throw java.lang.IllegalArgumentException("Haven't found matching handler for ${model.prettyPrint()}, class: ${model::class.qualifiedName}")
        }
        return matchingHandler!!
    }
}
