// Stand-in for the IDE host API's file types: only the members the project calls.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import javax.swing.Icon

abstract class LanguageFileType(val language: Language) : FileType

object PlainTextLanguage : Language("TEXT")

class PlainTextFileType private constructor() : LanguageFileType(PlainTextLanguage) {
  override fun getName() = "PLAIN_TEXT"
  override fun getDescription() = "Plain text"
  override fun getDefaultExtension() = "txt"
  override fun getIcon(): Icon? = null

  companion object {
    @JvmField val INSTANCE = PlainTextFileType()
  }
}
