// Stand-in for the IDE host API's PSI: this host builds no PSI, so lookups find none.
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

class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? =
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document)?.let { PsiFile(project, it) }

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
