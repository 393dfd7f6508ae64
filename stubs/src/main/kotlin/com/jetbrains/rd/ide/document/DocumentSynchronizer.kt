// Stand-in for the platform layer's document synchronizer contract: members the project calls.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.Disposable
import com.jetbrains.rider.model.DocumentVersion
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityId
import java.io.File

interface DocumentSynchronizer : Disposable {
  val modelDocument: EditableEntity
  val version: DocumentVersion
  fun isSandbox(): Boolean

  /** Optional: only synchronizers that can roll back their version override it. */
  fun resetVersion(version: DocumentVersion) {
    throw UnsupportedOperationException()
  }
}

fun EditableEntityId.getFileName(): String = File(filePath).name
