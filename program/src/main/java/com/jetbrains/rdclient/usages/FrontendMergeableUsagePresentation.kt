/*
 * Builds the usage-view row for a usage that may have merged others: a position hint, then the
 * usage text split into alternating regular and bold pieces. The start and end offsets of every
 * occurrence range, from the main model and each merged model, are sorted together with the two
 * ends of the text. Each pair of consecutive points bounds one piece.
 */
package com.jetbrains.rdclient.usages

import com.intellij.usages.TextChunk
import com.intellij.usages.UsagePresentation
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.RdMergeableUsage
import javax.swing.Icon

class FrontendMergeableUsagePresentation(val model: RdMergeableUsage,
                                         internal val mergedUsages: ArrayList<FrontendMergeableUsage>,
                                         val iconHost: FrontendIconHost
) : UsagePresentation {
    override fun getText(): Array<TextChunk> = getValidText()
    override fun getPlainText(): String = model.text
    override fun getTooltipText(): String = model.text
    override fun getIcon(): Icon? = model.icon?.let { iconHost.toIdeaIcon(it) }
    private fun getValidText() = createChunks(createControlPoints())
    private fun getInvalidText() = arrayOf(TextChunk(errorStyle, "INVALID"))

    private fun createChunks(points: List<Int>): Array<TextChunk> {
        val list = arrayListOf<TextChunk>()
        list.add(createPositionChunk())
        (0..(points.size - 2)).map { createChunk(points, it) }.forEach { list.add(it) }

        return list.toTypedArray()
    }

    private fun createChunk(points: List<Int>, i: Int) = TextChunk(getChunkStyle(i), getChunkText(points, i))
    /**
     * Even pieces are regular and odd pieces are bold, because a start offset opens an occurrence
     * and the next point closes it. For example, text of length 10 with one range 2..5 gives
     * points 0, 2, 5, 10. That yields 0-2 regular, 2-5 bold and 5-10 regular.
     */
    private fun getChunkStyle(i: Int) = if (i % 2 == 0) regularStyle else boldStyle
    private fun getChunkText(points: List<Int>, i: Int) = model.text.substring(points[i], points[i + 1])

    private fun createControlPoints() = arrayListOf(0, model.text.length).apply {
        getAllModels().forEach { add(it.position.occurrenceRangeStartOffset); add(it.position.occurrenceRangeEndOffset) }
    }.sorted()

    private fun getAllModels() = listOf(model).union(mergedUsages.map { it.model })
    private fun createPositionChunk() = TextChunk(hintStyle, "($line: $column) ")

    /**
     * The model's line and column are zero-based, so both are shown plus one.
     */
    private val line
        get() = model.position.line + 1
    private val column
        get() = model.getMergedColumn(mergedUsages.map { it.model }) + 1
}
