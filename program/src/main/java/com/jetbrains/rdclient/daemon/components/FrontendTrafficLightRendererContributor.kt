/*
 * Builds the frontend traffic-light renderer for an editor from its document, the file's project,
 * that project's backend, the daemon model of the synchronized markup and the project's renderer
 * extensions. Each lookup can fail, and any failure returns null, so no renderer of this kind is
 * created for that editor.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.codeInsight.daemon.impl.TrafficLightRendererContributor
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer
import com.jetbrains.rdclient.daemon.FrontendTrafficLightRendererExtension
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.RdMarkupModel

class FrontendTrafficLightRendererContributor : TrafficLightRendererContributor {
  override fun createRenderer(editor: Editor, file: PsiFile?): TrafficLightRenderer? {
    if (file == null) return null
    val document = editor.document
    // Only the first synchronizer found for this document in the project is used; without one
    // there is no model to read from.
    val firstDocumentSynchronizer = document.getFirstDocumentSynchronizer(file.project) ?: return null
    // The markup property may be unset or of another type; the safe cast turns both cases into
    // null and ends the call.
    val markupModel = firstDocumentSynchronizer.modelDocument?.markup?.valueOrNull as? RdMarkupModel ?: return null

    val ideBackend = IdeBackend.getInstance(file.project)
    val frontendTrafficLightRendererExtensions = FrontendTrafficLightRendererExtension.EP_NAME.getExtensions(file.project)
    return FrontendTrafficLightRenderer(file.project, document, file, ideBackend,
      markupModel.daemon, frontendTrafficLightRendererExtensions)
  }
}
