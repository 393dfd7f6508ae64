// Stand-in for the protocol models of console filters computed by the backend: plain classes shaped
// by their callers. The backend sets the call's handler (and its scheduler).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Signal

data class FilterKind(val id: String)

data class ApplyFilterContext(val text: String, val kind: FilterKind)

/** Offsets are relative to the text sent. */
open class FilterHighlighterModelBase(val id: Long, val attributeId: String, val start: Int, val end: Int)

class FilterHyperlinkModel(val includeInOccurenceNavigation: Boolean, id: Long, attributeId: String, start: Int, end: Int) :
  FilterHighlighterModelBase(id, attributeId, start, end)

class FilterNavigationContext(val text: String, val kind: FilterKind, val hyperlink: FilterHyperlinkModel)

class FilterProviderModel {
  val applyFilter = RdCall<ApplyFilterContext, List<FilterHighlighterModelBase>>()
  val navigate = Signal<FilterNavigationContext>()
}
