/*
 * Declares the frontend view of a markup model: adding, updating and removing highlighters one at
 * a time or in bulk from HighlighterModel data, listening for changes, and looking up extensions
 * by key.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.RdDaemonModel

interface FrontendMarkupAdapter {
    fun addHighlighter(model : HighlighterModel) : RangeHighlighterEx
    fun updateHighlighter(highlighter : RangeHighlighterEx, newModel: HighlighterModel)
    fun removeHighlighter(highlighter : RangeHighlighterEx)
    fun bulkRemoveHighlighters(highlighters: List<RangeHighlighterEx>)
    /**
     * Returns the created highlighters as a list.
     */
    fun bulkAddHighlighters(models: List<HighlighterModel>): List<RangeHighlighterEx>
    fun addListener(lifetime: Lifetime, listener: FrontendMarkupAdapterListener)
    /**
     * Returns null when no extension is registered under the key.
     */
    fun <T : MarkupModelExtension> getExtension(key : Key<T>) : T?
    val document: Document
    val allHighlighters: Array<RangeHighlighterEx>
    val daemonModel: RdDaemonModel
}
