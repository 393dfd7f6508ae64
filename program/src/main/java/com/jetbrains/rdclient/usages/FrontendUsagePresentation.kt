/*
 * Adapts a protocol usage model to the platform usage presentation. Rendered text is the model's
 * display name converted to text chunks, while the plain text and the tooltip both use the model's
 * raw text.
 */
package com.jetbrains.rdclient.usages

import com.intellij.usages.TextChunk
import com.intellij.usages.UsagePresentation
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.util.idea.ui.toTextChunks
import com.jetbrains.rider.model.RdUsage
import javax.swing.Icon

class FrontendUsagePresentation(val model: RdUsage, val iconHost: FrontendIconHost) : UsagePresentation {

    override fun getText(): Array<TextChunk> {
        return getValidText()
    }

    private fun getValidText(): Array<TextChunk> {
        return model.displayName.toTextChunks()
    }

    private fun getInvalidText(): Array<TextChunk> {
        return arrayOf(TextChunk(errorStyle, "INVALID"))
    }

    override fun getPlainText(): String = model.text

    override fun getTooltipText(): String = model.text

    /**
     * Returns null when the model has no icon; otherwise the icon host translates the model icon.
     */
    override fun getIcon(): Icon? = model.icon?.let { iconHost.toIdeaIcon(it)}}
