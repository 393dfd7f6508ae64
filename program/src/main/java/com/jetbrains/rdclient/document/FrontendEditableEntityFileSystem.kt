/*
 * Declares a lookup between editable entity ids and virtual files for a file system named by its
 * protocol string.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.model.EditableEntityId

interface FrontendEditableEntityFileSystem {
  val protocol: String
  fun findFile(editableEntityId: EditableEntityId): VirtualFile?
  fun assignFile(editableEntityId: EditableEntityId, file: VirtualFile)
}
