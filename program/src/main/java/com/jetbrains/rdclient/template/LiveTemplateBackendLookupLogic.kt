/*
 * Asks the backend for lookup items for the current template variable. It sends a snapshot of the
 * template state, waits for the reply, and wraps each returned item as a frontend lookup element
 * anchored at the start of the current variable's range.
 */
package com.jetbrains.rdclient.template

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.liveTemplateHost

class LiveTemplateBackendLookupLogic(
    private val backend: IdeBackend,
    private val snapshotBuilder: FrontendLiveTemplateSnapshotBuilder,
    private val iconHost: FrontendIconHost,
    private val editor: Editor
) {
    private val logger = Logger.getInstance(this::class.java)

    fun calculateLookupItems(context: ExpressionContext?): Array<out LookupElement>? {
        // Null when the context, its editor or an active template state is missing.
        val startOffset = context?.editor?.let { TemplateManagerImpl.getTemplateState(it)?.currentVariableRange?.startOffset }
        logger.info("calculateLookupItems api. Calculated start offset is $startOffset")

        if (startOffset == null)
            return emptyArray<LookupElement>() // A lookup cannot be calculated without a valid start offset of the current variable

        val snapshot = snapshotBuilder.build()
        // The synchronous call blocks the calling thread until the backend answers.
        val response = backend.solution.liveTemplateHost.requestLookupItems.sync(snapshot)
        // Every item gets the same start offset, that of the current variable.
        return response.items.map { FrontendLiveTemplateLookupItem(it.displayName, it.icon, iconHost, editor, startOffset) }.toTypedArray()
    }
}
