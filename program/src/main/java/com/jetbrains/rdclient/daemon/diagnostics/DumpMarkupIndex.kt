/*
 * A diagnostic action that writes each registered highlighter id next to the external name of its
 * text attributes key, using the dump helper inherited from DumpAction.
 */
package com.jetbrains.rdclient.daemon.diagnostics

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rdclient.daemon.components.HighlighterRegistrationHostImpl

class DumpMarkupIndex : DumpAction("Dump Registered Ids") {
    override fun actionPerformed(e: AnActionEvent) {
        val registrationHost = HighlighterRegistrationHostImpl.getInstance()
        // Nothing is written if the id set has no value yet or no project is open.
        val index = registrationHost.highlighterIds.valueOrNull ?: return
        val project = e.project ?: return

        dump(project) { writer ->
            for (highlighterId in index) {
                // Ids with no text attributes key are skipped, not written.
                val externalName = registrationHost.getTextAttributesKey(highlighterId)?.externalName ?: continue
                writer.write("id \"$highlighterId\" -> key \"$externalName\"\n")
            }
        }
    }
}
