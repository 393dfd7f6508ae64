/*
 * Holds a patch that was already applied on the frontend, so that the request can report conflicts
 * and undo it. Conflict checks test whether the held patch intersects an incoming one. Undo
 * replays the patch's steps last-first against the lazily resolved document and editor hosts, then
 * applies the initial caret and selection hints. Last, it resets document, editor and clipboard
 * versions to the values the patch expects.
 */
package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.editor.reverse
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdClipboardChange
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdPatchStep
import com.jetbrains.rider.model.RdSelectionChange

abstract class FrontendAsyncRequestWithImmediateResult(
  protected val project: Project,
  initialPatch: RdPatch
) : FrontendAsyncRequest() {

  protected val editorHost by lazy {
    FrontendTextControlHost.getInstance(project)
  }
  protected val documentHost by lazy {
    FrontendDocumentHost.getInstance(project)
  }
  private val copyPasteManager by lazy {
    FrontendCopyPasteManager.frontendInstance
  }

  /**
   * When null, conflictWith returns false and undo does nothing.
   */
  var patch: RdPatch? = initialPatch
    protected set

  override fun conflictWith(patch: RdPatch): Boolean {
    return this.patch?.let { myPatch -> isIntersecting(myPatch, patch) } ?: false
  }

  override fun undo() {
    val myPatch = this@FrontendAsyncRequestWithImmediateResult.patch ?: return
    myPatch.revertPatch()
  }

  private fun RdPatch.revertPatch() {
    // Throws IllegalArgumentException when the patch carries features, so only feature-less
    // patches can be reverted here.
    require(features == null)

    // Steps are undone in reverse so each reversed change meets the state its forward step left
    // behind.
    changes.asReversed().forEach { relativeChange: RdPatchStep ->
      when (relativeChange) {
        is RdDocumentChange -> {
          val reversed = relativeChange.reverse()
          reversed.applyTo(documentHost)
        }
        is RdSelectionChange -> {
          // The editor named by the initial selection hint is skipped because that hint is applied
          // after the loop and sets its final selection.
          if (initialSelectionHint?.editorId != relativeChange.editorId) {
            val reversed = relativeChange.reverse()
            reversed.applyTo(editorHost)
          }
        }
        is RdCaretChange -> {
          if (initialCaretHint?.editorId != relativeChange.editorId) {
            val reversed = relativeChange.reverse()
            reversed.applyTo(editorHost)
          }
        }

        is RdClipboardChange -> {
        }

        else -> error("Unexpected change type for client path: ${relativeChange::class.simpleName}")
      }
    }

    // Applied after all reversed steps so the hints win over any caret or selection the loop
    // restored.
    initialCaretHint?.applyTo(editorHost)
    initialSelectionHint?.applyTo(editorHost)

    // Runs last, after content, carets and selections are back, so synchronizer versions match the
    // patch's expected state.
    resetVersions(this, documentHost, editorHost, copyPasteManager)

  }
}

fun RdPatch.resetVersions(project: Project) {
  resetVersions(this, FrontendDocumentHost.getInstance(project), FrontendTextControlHost.getInstance(project), FrontendCopyPasteManager.frontendInstance)
}

/**
 * Document and editor ids are matched to versions by index, so ids [a, b] with versions [v1, v2]
 * reset a to v1 and b to v2; an id with no synchronizer throws.
 */
internal fun resetVersions(patch: RdPatch,
                           documentHost: FrontendDocumentHost,
                           editorHost: FrontendTextControlHost,
                           copyPasteManager: FrontendCopyPasteManager){
  // reset document versions
  run {
    for ((ix, docId) in patch.expectedDocIds.withIndex()) {
      val frontendSynchronizer = documentHost.tryGetSynchronizer(docId) ?: error("doc synchronizer")
      val docVersion = patch.expectedDocVersions[ix]
      frontendSynchronizer.resetVersion(docVersion)
    }
  }

  // reset editor versions
  run {
    for ((ix, editorId) in patch.expectedEditorIds.withIndex()) {
      val frontendSynchronizer = editorHost.tryGetSynchronizer(editorId) ?: error("doc synchronizer")
      val editorVersion = patch.expectedEditorVersions[ix]
      frontendSynchronizer.resetVersion(editorVersion)
    }
  }

  // The clipboard version is reset only when the patch carries one.
  val curClipboardVersion = patch.expectedClipboardVersion
  if (curClipboardVersion != null) {
    copyPasteManager.resetVersion(curClipboardVersion)
  }
}
