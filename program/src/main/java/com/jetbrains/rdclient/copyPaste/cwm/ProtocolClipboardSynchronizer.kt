/*
 * Mirrors local clipboard writes to the backend and applies backend clipboard changes locally. It
 * registers with FrontendCopyPasteManager at construction and sends each string write as an
 * RdAddHistoryItemToTop tagged with its version step. It tracks ownership through the listener
 * callbacks, and a flag stops sending while a remote change is being applied.
 */
package com.jetbrains.rdclient.copyPaste.cwm

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.getStringContent
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.RdAddHistoryItemToTop
import com.jetbrains.rider.model.RdClipboardChange
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable

internal class ProtocolClipboardSynchronizer constructor(project: Project) :
  LifetimedProjectComponent(project), ContentChangedListenerEx {

  private val copyPasteManager: FrontendCopyPasteManager
    get() = FrontendCopyPasteManager.frontendInstance

  var isOwnContent = false
    private set

  /**
   * Set only inside applyChange, so the local write it triggers is not sent back to the backend.
   */
  private var applyingRemoteChange: Boolean = false

  override fun lostOwnership() {
    isOwnContent = false
  }

  override fun acquireOwnership() {
    isOwnContent = true
  }

  override fun contentChanged(oldTransferable: Transferable?, newTransferable: Transferable?) {
    if (applyingRemoteChange) return

    if (newTransferable == null) return

    val strVal = getStringContent(newTransferable) ?: return

    val change = RdAddHistoryItemToTop(strVal)
    // Read after setContents bumped the version, so a write that moves it from 4 to 5 is sent as
    // the step from 4 to 5.
    val newVersion = copyPasteManager.version
    project.getService(FrontendIdeGateway::class.java).sendClipboardChange(change, newVersion - 1, newVersion)
  }

  fun applyChange(change: RdClipboardChange) {
    when (change) {
      is RdAddHistoryItemToTop -> {
        // Fails on nested calls, because the flag is not a counter and the inner finally would
        // clear it too early.
        require(!applyingRemoteChange)
        applyingRemoteChange = true
        try {
          copyPasteManager.setContents(StringSelection(change.string))
        } finally {
          applyingRemoteChange = false
        }
      }
      else -> throw NotImplementedError()
    }
  }

  companion object {
    fun getInstance(project: Project): ProtocolClipboardSynchronizer {
      // Throws when the project container has no such component instead of returning null.
      return project.getComponent(ProtocolClipboardSynchronizer::class.java)
        ?: throw IllegalStateException("Component ${ProtocolClipboardSynchronizer::class.java} not found in container $project")
    }
  }

  init {
    // The project is the parent disposable, so the listener is removed when the project is
    // disposed.
    copyPasteManager.addContentChangedListener(this, project)
  }
}
