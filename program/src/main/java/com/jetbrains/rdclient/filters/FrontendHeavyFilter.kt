/*
 * Highlights console text through a backend filter provider, using only the heavy pass. The copied
 * fragment is split into overlapping frames by FrontendHeavyFilterFrameBuffer, and each frame's
 * text is sent with the filter kind through applyFilter. Each successful reply is turned into
 * result items with fragment-absolute offsets and handed to the consumer. Hyperlink highlights get
 * a FrontendHyperlinkInfo that keeps the frame, so navigation context can be rebuilt on click.
 * Nothing runs when the provider is null or in unit test mode.
 */
package com.jetbrains.rdclient.filters

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.FilterMixin
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rider.model.ApplyFilterContext
import com.jetbrains.rider.model.FilterHighlighterModelBase
import com.jetbrains.rider.model.FilterHyperlinkModel
import com.jetbrains.rider.model.FilterKind
import com.jetbrains.rider.model.FilterProviderModel

abstract class FrontendHeavyFilter(val project: Project, val kind: FilterKind) : Filter, FilterMixin {
    companion object {
        private val LOG = Logger.getInstance(FrontendHeavyFilter::class.java)
    }

    /**
     * When null, applyHeavyFilter returns at once and nothing is sent.
     */
    abstract val filterProvider: FilterProviderModel?

    override fun shouldRunHeavy(): Boolean {
        return true
    }

    /**
     * The light pass never produces results; all highlighting comes from applyHeavyFilter.
     */
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        return null
    }

    override fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: Consumer<in FilterMixin.AdditionalHighlight>) {
        val provider = filterProvider ?: return
        if (application.isUnitTestMode) return /* disable filters in test mode */

        for (frame in FrontendHeavyFilterFrameBuffer(copiedFragment)) {
            // Each frame is a separate request, and its reply is handled by a one-shot callback
            // tied to the project lifetime.
            provider.applyFilter.start(ApplyFilterContext(frame.text, kind)).result.adviseOnce(
                    project.lifetime) {
                when (it) {
                    is RdTaskResult.Success -> {
                        val result = ArrayList<Filter.ResultItem>()
                        val rangeToHighlight = frame.highlightRange
                        val maxOffset = rangeToHighlight.endOffset - rangeToHighlight.startOffset

                        it.value.forEach { highlighter ->
                            if (highlighter.start >= maxOffset) return@forEach

                            val textAttributes = HighlighterRegistrationHost.getInstance().getTextAttributes(highlighter.attributeId)
                            val linkInfo = createHyperlinkInfo(highlighter, frame)

                            // Backend offsets are relative to the frame text. That text starts at
                            // the highlight range start, so adding both starts gives document
                            // offsets.
                            val offset = startOffset + frame.highlightRange.startOffset
                            result.add(Filter.ResultItem(offset + highlighter.start, offset + highlighter.end, linkInfo, textAttributes))
                        }

                        // Empty batches are not passed to the consumer.
                        if (result.isEmpty()) return@adviseOnce
                        consumer.consume(FilterMixin.AdditionalHighlight(result))
                    }

                    is RdTaskResult.Cancelled -> {
                        LOG.debug("Request has been canceled")
                    }

                    is RdTaskResult.Fault -> {
                        LOG.error("Request has faulted")
                    }
                }
            }
        }
    }

    /**
     * Only FilterHyperlinkModel highlighters become clickable; any other kind returns null and
     * gets text attributes only.
     */
    open fun createHyperlinkInfo(highlighter: FilterHighlighterModelBase, frame: FrontendHeavyFilterFrame) : HyperlinkInfo? {
        return if (highlighter is FilterHyperlinkModel) FrontendHyperlinkInfo(kind, filterProvider!!.navigate, highlighter, frame)
        else null
    }
}
