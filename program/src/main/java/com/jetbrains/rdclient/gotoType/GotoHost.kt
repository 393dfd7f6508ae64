/*
 * A project service that turns the file ids of the backend's navigation items into virtual files
 * by asking the project's IdeBackend. It returns null when no file is found for the id.
 */
package com.jetbrains.rdclient.gotoType

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.EditableEntityId

/**
 * Finds the files of the items the backend's navigation names.
 */
@Service
class GotoHost(val project: Project) {
  fun getItemContainingFile(fileId: EditableEntityId): VirtualFile? = IdeBackend.getInstance(project).findVirtualFile(fileId)

  companion object {
    fun getInstance(project: Project): GotoHost = project.getService(GotoHost::class.java)
  }
}
