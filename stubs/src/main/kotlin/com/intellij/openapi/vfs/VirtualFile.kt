// Stand-in for the IDE host API's virtual files: one instance per local file path.
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class VirtualFile internal constructor(val ioFile: File) : VirtualFileBase() {
  val path: String get() = ioFile.path.replace(File.separatorChar, '/')
  val name: String get() = ioFile.name
  val presentableName: String get() = name
  val url: String get() = "file://$path"
  val isDirectory: Boolean get() = ioFile.isDirectory
  val fileType: FileType get() = FileTypeManager.getInstance().getFileTypeByFileName(name)
  override fun exists() = ioFile.exists()
  fun contentsToByteArray(): ByteArray = ioFile.readBytes()
  override fun toString() = "file://$path"
}

class LocalFileSystem {
  private val files = ConcurrentHashMap<String, VirtualFile>()

  fun findFileByIoFile(file: File): VirtualFile? =
    if (file.exists()) files.getOrPut(file.absoluteFile.normalize().path) { VirtualFile(file.absoluteFile.normalize()) } else null

  fun findFileByPath(path: String) = findFileByIoFile(File(path))

  companion object {
    private val instance = LocalFileSystem()
    @JvmStatic fun getInstance() = instance
  }
}

object VfsUtil {
  /**
   * refreshIfNeeded is ignored, and any existing file is found straight from disk. The platform
   * refreshes its file system to find a file it does not know yet.
   */
  @JvmStatic fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)
  @JvmStatic fun virtualToIoFile(file: VirtualFile): File = file.ioFile
}

class VirtualFileManager {
  /** Local files only: "file://" and the path. */
  fun findFileByUrl(url: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://"))

  companion object {
    private val instance = VirtualFileManager()
    @JvmStatic fun getInstance() = instance
  }
}
