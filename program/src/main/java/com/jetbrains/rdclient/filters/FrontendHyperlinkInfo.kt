package com.jetbrains.rdclient.filters

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rider.model.FilterHyperlinkModel
import com.jetbrains.rider.model.FilterKind
import com.jetbrains.rider.model.FilterNavigationContext

/**
 *  Corresponds to a syntax-patterns-related hyperlink enabling user to navigate to a specific location
 */
open class FrontendHyperlinkInfo(val kind : FilterKind, private val navigation: ISignal<FilterNavigationContext>, private val hyperlink: FilterHyperlinkModel, private val frame: FrontendHeavyFilterFrame) : HyperlinkInfo {

    /**
     * The context is built at click time from the frame's document.
     */
    override fun navigate(project: Project?) {

        val context = frame.getNavigationContext(hyperlink.start, hyperlink.end)

        //adjust hyperlink offsets since navigation context line up original highlighted text with the new text
        val shiftedHyperlink = hyperlink.shiftRight(context.delta)

        // Sends the link with offsets relative to the context text, not the frame text.
        navigation.fire(FilterNavigationContext(context.text, kind, shiftedHyperlink))
    }

    override fun includeInOccurenceNavigation() : Boolean {
        return hyperlink.includeInOccurenceNavigation
    }
}

/**
 * Returns a copy with both offsets moved by offset, keeping the other fields.
 */
fun FilterHyperlinkModel.shiftRight(offset : Int) : FilterHyperlinkModel {
    val shiftedStart = start + offset
    assert(shiftedStart >= 0) { "start1 >= 0" }
    val shiftedEnd = end + offset
    assert(shiftedEnd >= 0) { "end1 >= 0" }

    return FilterHyperlinkModel(includeInOccurenceNavigation, id, attributeId, shiftedStart, shiftedEnd)
}
