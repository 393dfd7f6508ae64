/*
 * Attaches a MarkupDiagnostics extension, with debug mode off, to a document's markup model, and
 * offers lookups that fetch it back by the same key. createExtensions is called with the document
 * and its lifetime. The getDiagnostics variants go through the markup contributor's adapter and
 * return null when either the contributor or its adapter is missing.
 */
package com.jetbrains.rdclient.daemon.diagnostics

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost
import com.jetbrains.rider.model.MarkupDiagnostics
import com.jetbrains.rider.model.MarkupModelExtension

class MarkupDiagnosticsExtension : IFrontendProtocolMarkupExtension {
  override fun createExtensions(lifetime: Lifetime, document: Document): List<MarkupModelExtension> {
    // The key's string form names the extension, and both lookups below pass this same KEY to
    // getExtension.
    val diagnostics = MarkupDiagnostics(KEY.toString())
    diagnostics.isDebugMode.set(false)
    return listOf(diagnostics)
  }

  companion object {
    private val KEY = Key<MarkupDiagnostics>("DIAGNOSTICS_KEY")
    fun getDiagnostics(project: Project, document: Document): MarkupDiagnostics? {
      val markupContributor = FrontendMarkupHost.getMarkupContributor(project, document) ?: return null
      return markupContributor.markupAdapter?.getExtension(KEY)
    }

    /**
     * This is the same lookup as above, but it reaches the contributor through the editor rather
     * than through the project and document.
     */
    fun getDiagnostics(editor: Editor): MarkupDiagnostics? {
      return FrontendMarkupHost.getMarkupContributor(editor)?.markupAdapter?.getExtension(KEY)
    }
  }
}
