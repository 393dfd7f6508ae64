/*
 * Dumps the editor document's markup model, tagging each highlighter with the external name of the
 * text attributes key registered for its attribute id. The action quietly does nothing unless both
 * a project and an editor are present. The names come from HighlighterRegistrationHost, and the
 * annotated text is appended inside dump.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.util.annotateDocumentWithHighlighterTags
import com.jetbrains.rdclient.daemon.util.attributeId

class DumpHighlighterTreeKeysAction : DumpAction("Dump Highlighter Tree with Keys") {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return

    val registrationHost = HighlighterRegistrationHost.getInstance()
    // The cast throws ClassCastException if the markup model is not a MarkupModelEx.
    val markupModelEx = DocumentMarkupModel.forDocument(editor.document, project, true) as MarkupModelEx

    dump(project) {
      // Each highlighter maps to the external name of its registered attributes key, or null when
      // none is registered.
      it.append(markupModelEx.annotateDocumentWithHighlighterTags {
        registrationHost.getTextAttributesKey(it.attributeId)?.externalName
      })
    }
  }
}
