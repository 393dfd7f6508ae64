// Stand-in for the IDE host API's PSI: files of a language with a parser definition get its tree;
// others have none, so lookups find nothing.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  val project: Project
}

/** A file as this host knows it: no syntax tree, just the file of a project. */
open class PsiFile(override val project: Project, val virtualFile: VirtualFile?) : PsiElement {
  /** This host builds no syntax tree, so there is no element at any offset. */
  fun findElementAt(offset: Int): PsiElement? = null

  override fun equals(other: Any?) = other is PsiFile && other.project == project && other.virtualFile == virtualFile
  override fun hashCode() = virtualFile.hashCode()
}

/** A file as its PSI sees it. */
class FileViewProvider(val project: Project, val virtualFile: VirtualFile)

class PsiDocumentManager(private val project: Project) {
  /** Made by the parser definition of the file's language, if there is one. */
  fun getPsiFile(document: Document): PsiFile? =
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document)?.let { file ->
      val language = (file.fileType as? com.intellij.openapi.fileTypes.LanguageFileType)?.language
      language?.let { com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(it) }?.createFile(FileViewProvider(project, file))
        ?: PsiFile(project, file)
    }

  companion object {
    @JvmStatic fun getInstance(project: Project) = PsiDocumentManager(project)
  }
}

class LanguageSubstitutors {
  fun substituteLanguage(language: Language, file: VirtualFile, project: Project): Language = language

  companion object {
    @JvmField val INSTANCE = LanguageSubstitutors()
  }
}
