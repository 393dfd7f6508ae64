package com.jetbrains.rdclient.editorActions

/**
 * How a typing session ended: the backend's version was taken, or the local one was kept.
 */
enum class CommitResult {
  Commited,
  Rolledback
}
