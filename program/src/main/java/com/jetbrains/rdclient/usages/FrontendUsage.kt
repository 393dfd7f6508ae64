/*
 * A single usage backed by an RdUsage model and its usage list. Each call to getPresentation
 * builds a new presentation from the model and icon host, and editor selection and highlighting do
 * nothing.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.usages.ReadWriteAccessUsage
import com.intellij.usages.Usage
import com.intellij.usages.UsagePresentation
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.RdUsage
import com.jetbrains.rider.model.RdUsageList

class FrontendUsage(override val project: Project, override val model: RdUsage, override val usages: RdUsageList, val iconHost: FrontendIconHost) : FrontendUsageBase(), Usage, ReadWriteAccessUsage, Comparable<FrontendUsageBase>, DataProvider {

    override fun getPresentation(): UsagePresentation = FrontendUsagePresentation(model, iconHost)

    override fun selectInEditor() {}

    override fun highlightInEditor() {}

    /**
     * Compares model text with the other usage's text or with a mergeable usage's document
     * moniker, and treats any other kind as equal.
     */
    override fun compareTo(other: FrontendUsageBase): Int = when (other) {
        is FrontendUsage -> model.text.compareTo(other.model.text)
        is FrontendMergeableUsage -> model.text.compareTo(other.position.documentMoniker)
        else -> 0
    }
}
