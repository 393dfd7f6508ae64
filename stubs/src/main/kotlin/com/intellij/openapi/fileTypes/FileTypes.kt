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

/** Maps file names to file types by extension: "txt" is plain text, others unknown until associated. */
open class FileTypeManager {
  protected val byExtension = java.util.concurrent.ConcurrentHashMap<String, FileType>(mapOf("txt" to PlainTextFileType.INSTANCE))

  open fun getFileTypeByExtension(extension: String): FileType = byExtension[extension] ?: UnknownFileType.INSTANCE
  fun getFileTypeByFileName(name: String): FileType = getFileTypeByExtension(name.substringAfterLast('.', ""))

  companion object {
    /** Associations belong to the running application. */
    private val instances = java.util.WeakHashMap<Any, com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl>()
    @JvmField val TOPIC = com.intellij.util.messages.Topic("file types", FileTypeListener::class.java)
    @JvmStatic fun getInstance(): FileTypeManager = synchronized(instances) {
      instances.getOrPut(com.intellij.openapi.application.ApplicationManager.getApplication()) { com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl() }
    }
  }
}

interface FileTypeListener {
  fun beforeFileTypesChanged() {}
  fun fileTypesChanged() {}
}

class UnknownFileType private constructor() : FileType {
  override fun getName() = "UNKNOWN"
  override fun getDescription() = "Unknown"
  override fun getDefaultExtension() = ""
  override fun getIcon(): Icon? = null
  override fun isBinary() = true

  companion object {
    @JvmField val INSTANCE = UnknownFileType()
  }
}

class ExtensionFileNameMatcher(val extension: String)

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
