@file:JvmName("FrontendHyperlinkInfoKt")

package com.jetbrains.rdclient.filters

import com.jetbrains.rider.model.FilterHyperlinkModel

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
