/*
 * Wraps a model usage so that the usage view can merge several hits on the same line of the same
 * file into one row. merge collects compatible usages into mergedUsages and reset empties that
 * list. The presentation built on each getPresentation call reads the list to render every merged
 * occurrence. Usages sort by document moniker first and then by merged offset.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.Project
import com.intellij.usages.ReadWriteAccessUsage
import com.intellij.usages.rules.MergeableUsage
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.RdMergeableUsage
import com.jetbrains.rider.model.RdUsageList
import com.jetbrains.rider.model.RdUsagePosition

class FrontendMergeableUsage(override val project: Project,
                             override val model: RdMergeableUsage,
                             override val usages: RdUsageList,
                             val iconHost: FrontendIconHost
) : FrontendUsageBase(), MergeableUsage, ReadWriteAccessUsage, Comparable<FrontendUsageBase> {

    val mergedUsages = ArrayList<FrontendMergeableUsage>()

    override fun getPresentation() = FrontendMergeableUsagePresentation(model, mergedUsages, iconHost)
    /**
     * Between two mergeable usages the moniker decides first and the merged offset breaks ties.
     * Against a plain FrontendUsage the moniker is compared with that usage's text. Any other kind
     * of usage counts as equal.
     */
    override fun compareTo(other: FrontendUsageBase) = if (other is FrontendMergeableUsage) {
        val cmp = position.documentMoniker.compareTo(other.position.documentMoniker)
        if (cmp == 0) mergedOffset - other.mergedOffset else cmp
    } else if (other is FrontendUsage) {
        position.documentMoniker.compareTo(other.model.text)
    } else 0

    override fun selectInEditor() {}
    override fun highlightInEditor() {}
    override fun merge(other: MergeableUsage): Boolean {
        if (other is FrontendMergeableUsage && isMergeableWith(other.model)) {
            mergedUsages.add(other)
            return true
        }
        return false
    }

    private fun isMergeableWith(otherModel: RdMergeableUsage) = inSameFile(otherModel) && onSameLine(otherModel)
    /**
     * A null or blank file never matches, so usages without a file are never merged.
     */
    private fun inSameFile(otherModel: RdMergeableUsage) = model.file.let { !it.isNullOrBlank() && it == otherModel.file }
    private fun onSameLine(otherModel: RdMergeableUsage) = position.line == otherModel.position.line
    override fun reset() = mergedUsages.clear()

    val mergedOffset
        get() = model.getMergedOffset(mergedUsages.map { it.model })
    val position: RdUsagePosition
        get() = model.position
}
