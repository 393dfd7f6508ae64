// Stand-in for the IDE host's file statuses: this host has no version control, so every file is
// unchanged.
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileStatus {
  companion object {
    @JvmField val NOT_CHANGED = FileStatus()
  }
}

class FileStatusManager {
  fun getStatus(file: VirtualFile): FileStatus = FileStatus.NOT_CHANGED

  companion object {
    private val instance = FileStatusManager()
    @JvmStatic fun getInstance(project: Project) = instance
  }
}
