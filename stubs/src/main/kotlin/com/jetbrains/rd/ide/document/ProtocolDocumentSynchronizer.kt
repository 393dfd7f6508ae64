// Stand-in for the platform layer's synchronizer of documents edited through patches: members the
// project calls, with the version arithmetic of patches.
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.Log
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdDocumentVersion

interface ProtocolDocumentSynchronizer : DocumentSynchronizer {
  /** The document's texts by version, kept until the backend knows the version. */
  val documentLog: Log<RdDocumentVersion, String>

  /** Applies a change of a patch to the document and moves the version one step. */
  fun receiveDocumentChange(change: RdDocumentChange)
}

/** The version after one more change. */
fun RdDocumentVersion.increment(): RdDocumentVersion = RdDocumentVersion(value.incrementMaster())

/** The version before the last change. */
fun RdDocumentVersion.decrement(): RdDocumentVersion = RdDocumentVersion(TextBufferVersion(value.master - 1, value.slave))
