package com.jetbrains.rdclient.lang

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rider.model.RdLanguage

/**
 * Null when there is no manager, no mapped language, or no file type associated with the language.
 */
fun RdLanguage.toIdeaFileType(): FileType? = toIdeaLanguage()?.associatedFileType

fun RdLanguage.toIdeaLanguage(): Language? = ProtocolLanguageManager.instance?.toIdeaLanguage(this)

fun Language.toRdLanguage(): RdLanguage? = ProtocolLanguageManager.instance?.toRdLanguage(this)

/**
 * Throws IllegalStateException when no manager exists or the language has no mapping.
 */
fun Language.toRdLanguageOrThrow(): RdLanguage = toRdLanguage() ?: error("There is no rd language corresponding to $this")
