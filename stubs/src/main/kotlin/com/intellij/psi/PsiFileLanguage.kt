// Stand-in for the IDE host API's file language: the language of the file's type, else plain text.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage

val PsiFile.language: Language
  get() = (virtualFile?.fileType as? LanguageFileType)?.language ?: PlainTextLanguage
