/*
 * Lookups on IDE user data. Each document keeps a map from project to DocumentSynchronizer, so one
 * document can hold a synchronizer per project. Editors give their text control id and editor
 * synchronizer under keys FrontendTextControlHost defines. Also finds files for editable entity
 * ids and tells whether an editor is a sandbox.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rdclient.editors.EditorSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.sandboxes.SandboxManager
import com.jetbrains.rider.model.AbstractSandboxInfo
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.TextControlId
import java.io.File

private val documentSynchronizersKey = Key<Map<Project, DocumentSynchronizer>>("DocumentSynchronizers")

/**
 * The file system registered for the id's protocol finds the file; without one, the local file
 * system does.
 */
fun findFile(editableEntityId: EditableEntityId, project: Project): VirtualFile? =
  FrontendDocumentHost.EE_FILE_SYSTEMS.extensionList.firstOrNull { it.protocol == editableEntityId.protocol }?.findFile(editableEntityId)
  ?: VfsUtil.findFileByIoFile(File(editableEntityId.filePath), false)

fun putModel(document: Document, project: Project, editableEntityId: EditableEntityId, synchronizer: DocumentSynchronizer) {
  // The map is replaced by a new one with the pair added; putting again for the same project
  // overwrites its synchronizer.
  document.putUserData(documentSynchronizersKey, document.getUserData(documentSynchronizersKey).orEmpty() + (project to synchronizer))
}

fun removeModel(document: Document, project: Project) {
  // Stores a map even when the project had no entry; with no prior map the result is empty.
  document.putUserData(documentSynchronizersKey, document.getUserData(documentSynchronizersKey).orEmpty() - project)
}

/**
 * Null when no synchronizer was put for this project.
 */
fun Document.getFirstDocumentSynchronizer(project: Project): DocumentSynchronizer? = getUserData(documentSynchronizersKey)?.get(project)

fun Editor.getTextControlId(): TextControlId? = getUserData(FrontendTextControlHost.textControlIdKey)

fun Editor.getEditorSynchronizer(): EditorSynchronizer? = getUserData(FrontendTextControlHost.textControlSynchronizerKey)

fun EditableEntityId.getFileName(): String = File(filePath).name

/**
 * The character at [offset], or null outside the text.
 */
fun Document.getCharAt(offset: Int): Char? = charsSequence.let { if (offset in it.indices) it[offset] else null }

fun Editor.getSandBoxInfo(): AbstractSandboxInfo? = SandboxManager.getInstance().getSandboxInfo(this)

/**
 * An editor is a sandbox exactly when SandboxManager holds sandbox info for it.
 */
fun Editor.isSandbox(): Boolean = getSandBoxInfo() != null
