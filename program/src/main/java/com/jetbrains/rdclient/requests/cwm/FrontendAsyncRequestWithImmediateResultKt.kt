package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.model.RdPatch

fun RdPatch.resetVersions(project: Project) {
  resetVersions(this, FrontendDocumentHost.getInstance(project), FrontendTextControlHost.getInstance(project), FrontendCopyPasteManager.frontendInstance)
}

internal fun resetVersions(cwmPacket: RdPatch,
                           documentHost: FrontendDocumentHost,
                           editorHost: FrontendTextControlHost,
                           copyPasteManager: FrontendCopyPasteManager){
  // reset document versions
  run {
    // expectedDocIds and expectedDocVersions are matched by index. An id with no synchronizer
    // throws IllegalStateException.
    for ((ix, docId) in cwmPacket.expectedDocIds.withIndex()) {
      val frontendSynchronizer = documentHost.tryGetSynchronizer(docId) ?: error("doc synchronizer")
      val docVersion = cwmPacket.expectedDocVersions[ix]
      frontendSynchronizer.resetVersion(docVersion)
    }
  }

  // reset editor versions
  run {
    // Editor ids and versions are matched by index, the same way as documents.
    for ((ix, editorId) in cwmPacket.expectedEditorIds.withIndex()) {
      val frontendSynchronizer = editorHost.tryGetSynchronizer(editorId) ?: error("doc synchronizer")
      val editorVersion = cwmPacket.expectedEditorVersions[ix]
      frontendSynchronizer.resetVersion(editorVersion)
    }
  }

  // A null clipboard version leaves the clipboard version unchanged.
  val curClipboardVersion = cwmPacket.expectedClipboardVersion
  if (curClipboardVersion != null) {
    copyPasteManager.resetVersion(curClipboardVersion)
  }
}
