/*
 * Kotlin extensions that bridge java.io files, virtual files, documents and PSI. Conversions
 * delegate to VfsUtil, and getPsiFile goes from file to document to PSI, returning null if either
 * lookup fails. collectDocumentChanges records the edits an action makes, and getLanguage resolves
 * an editor's language with substitutions applied.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutors
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import java.io.File

fun File.toVirtualFile(refreshIfNeeded: Boolean = false): VirtualFile? = VfsUtil.findFileByIoFile(this, refreshIfNeeded)

fun String.toVirtualFile(refreshIfNeeded: Boolean): VirtualFile? = VfsUtil.findFileByIoFile(File(this), refreshIfNeeded)

fun String.toIOFile() = File(this)

fun VirtualFile.toIOFile(): File = VfsUtil.virtualToIoFile(this)

fun VirtualFile.getPsiFile(fileDocumentManager: FileDocumentManager, psiDocumentManager: PsiDocumentManager): PsiFile? =
  fileDocumentManager.getDocument(this)?.let { psiDocumentManager.getPsiFile(it) }


fun Document.collectDocumentChanges(action: () -> Unit) : List<DocumentEvent> {
  val result = mutableListOf<DocumentEvent>()

  val temporaryListener = object : DocumentListener {
    // Each change the action makes is appended here before the document applies it.
    override fun beforeDocumentChange(event: DocumentEvent) {
      result += event
    }
  }

  try {
    this.addDocumentListener(temporaryListener)
    action()
  }
  finally {
    // Removing in finally detaches the listener even when action throws, so later edits are not
    // collected.
    this.removeDocumentListener(temporaryListener)
  }
  return result;
}


fun Editor.getLanguage(): Language? =
  FileDocumentManager.getInstance().getFile(this.document)
  ?.takeIf { it.fileType is LanguageFileType }
  ?.let {
    // An editor without a project makes the whole function return null; the earlier takeIf ensures
    // the LanguageFileType cast holds.
    LanguageSubstitutors.INSTANCE.substituteLanguage((it.fileType as LanguageFileType).language, it, project ?: return null)
  }
