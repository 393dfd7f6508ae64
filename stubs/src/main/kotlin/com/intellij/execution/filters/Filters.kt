// Stand-in for the IDE host's console filters: the light pass per line and the heavy pass over a
// copied fragment, whose results come back through a consumer; links carry a HyperlinkInfo.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer

interface HyperlinkInfo {
  fun navigate(project: Project?)
  fun includeInOccurenceNavigation(): Boolean = true
}

interface Filter {
  fun applyFilter(line: String, entireLength: Int): Result?

  open class ResultItem(val highlightStartOffset: Int, val highlightEndOffset: Int, val hyperlinkInfo: HyperlinkInfo?,
                        val highlightAttributes: TextAttributes?)

  class Result(val resultItems: List<ResultItem>)
}

interface FilterMixin {
  fun shouldRunHeavy(): Boolean
  fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: Consumer<in AdditionalHighlight>)

  class AdditionalHighlight(val resultItems: List<Filter.ResultItem>)
}
