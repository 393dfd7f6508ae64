// Stand-in for the IDE host API's file documents: files map 1:1 to documents.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

class FileDocumentManager {
  private val fileKey = Key<VirtualFile>("FileDocumentManager.file")
  private val documentKey = Key<Document>("FileDocumentManager.document")

  fun getDocument(file: VirtualFile): Document? = synchronized(this) {
    if (file.isDirectory || !file.exists()) return null
    // Contents are always decoded as UTF-8 here, while the platform uses the file's own charset.
    file.getUserData(documentKey) ?: DocumentImpl(String(file.contentsToByteArray(), Charsets.UTF_8)).also {
      it.putUserData(fileKey, file)
      file.putUserData(documentKey, it)
    }
  }

  fun getFile(document: Document): VirtualFile? = document.getUserData(fileKey)

  companion object {
    private val instance = FileDocumentManager()
    @JvmStatic fun getInstance() = instance
  }
}
