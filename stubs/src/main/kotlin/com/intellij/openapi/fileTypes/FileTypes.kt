// Stand-in for the IDE host API's file types: only the members the project calls.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import javax.swing.Icon

abstract class LanguageFileType(val language: Language) : FileType {
  init {
    synchronized(byLanguage) { byLanguage.putIfAbsent(language, this) }
  }

  companion object {
    private val byLanguage = HashMap<Language, LanguageFileType>()
    internal fun ofLanguage(language: Language): LanguageFileType? = synchronized(byLanguage) { byLanguage[language] }
  }
}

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

/** Maps file names to file types by extension; unknown extensions are plain text. */
open class FileTypeManager {
  protected val byExtension = java.util.concurrent.ConcurrentHashMap<String, FileType>()

  open fun getFileTypeByExtension(extension: String): FileType = byExtension[extension] ?: PlainTextFileType.INSTANCE
  fun getFileTypeByFileName(name: String): FileType = getFileTypeByExtension(name.substringAfterLast('.', ""))

  companion object {
    private val instance = FileTypeManager()
    @JvmStatic fun getInstance(): FileTypeManager = instance
  }
}

/** Plain text parses to a file node with no tree below it. */
open class PlainTextParserDefinition : com.intellij.lang.ParserDefinition {
  override fun getFileNodeType(): com.intellij.psi.tree.IFileElementType = PLAIN_TEXT_FILE
  override fun createFile(viewProvider: com.intellij.psi.FileViewProvider) = com.intellij.psi.PsiFile(viewProvider.project, viewProvider.virtualFile)

  private companion object {
    val PLAIN_TEXT_FILE = com.intellij.psi.tree.IFileElementType(PlainTextLanguage)
  }
}

/** Highlights nothing: every token is plain text. */
open class PlainSyntaxHighlighter
