package com.jetbrains.rdclient.idea

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.FileViewProvider

/**
 * A file of a backend language: its whole text is one IDEA_BACKEND_PLAIN_TEXT leaf.
 */
class IdeaBackendPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, IdeaBackendLanguage) {
  override fun getFileType() = IdeaBackendFileType
}
