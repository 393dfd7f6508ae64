// Stand-in for the IDE host API's PSI: this host builds no PSI, so lookups find none.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiFile {
  val virtualFile: VirtualFile?
}

class PsiDocumentManager {
  fun getPsiFile(document: Document): PsiFile? = null

  companion object {
    private val instance = PsiDocumentManager()
    @JvmStatic fun getInstance(project: Project) = instance
  }
}

class LanguageSubstitutors {
  fun substituteLanguage(language: Language, file: VirtualFile, project: Project): Language = language

  companion object {
    @JvmField val INSTANCE = LanguageSubstitutors()
  }
}
