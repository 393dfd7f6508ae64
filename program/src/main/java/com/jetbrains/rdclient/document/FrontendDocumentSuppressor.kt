package com.jetbrains.rdclient.document

import com.jetbrains.rdclient.editors.Suppressor

/**
 * Holds a document's local changes back from the backend while suppressed.
 */
class FrontendDocumentSuppressor : Suppressor() {
  fun shouldSuppressSendDocumentChanges() = shouldSuppress()
}
