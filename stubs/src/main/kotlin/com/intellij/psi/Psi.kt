// Stand-in for the IDE host API's PSI: files of a language with a parser definition get its tree;
// a project file of another is one element over its whole text.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A file as this host knows it: no syntax tree, just the file of a project. */
open class PsiFile(private val myProject: Project, val virtualFile: VirtualFile?) : PsiElement {
  override fun getProject() = myProject

  /** With no syntax tree, the element at any offset of the file's text is the file itself. */
  override fun findElementAt(offset: Int): PsiElement? {
    val document = virtualFile?.let { com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(it) } ?: return null
    return takeIf { offset in 0 until document.textLength }
  }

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

/** A directory of a project; navigating to it does nothing here. */
class PsiDirectory(private val myProject: Project, val virtualFile: VirtualFile) : PsiElement {
  override fun getProject() = myProject
}

class PsiManager(private val project: Project) {
  fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory) null else PsiFile(project, file)
  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectory(project, file) else null

  companion object {
    @JvmStatic fun getInstance(project: Project) = PsiManager(project)
  }
}
