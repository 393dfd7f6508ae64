/*
 * Single file type that the backend host assigns to extensions the IDE has no type for; it uses
 * the backend language and borrows the plain-text icon.
 */
package com.jetbrains.rdclient.idea

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import javax.swing.Icon

object IdeaBackendFileType : LanguageFileType(IdeaBackendLanguage) {
  override fun getName(): String = "IDEA Backend File"
  override fun getDescription(): String = "File managed by IDEA backend"
  override fun getDefaultExtension(): String = "ideabackend"
  override fun getIcon(): Icon? = PlainTextFileType.INSTANCE.icon
}
