/*
 * Declares the service that maps backend RdLanguage values to IDE Language objects and back, plus
 * extension functions that route each conversion through the current instance. A custom instance,
 * once set, takes precedence over the application service. When no instance is available, the
 * extension functions return null, except toRdLanguageOrThrow, which fails.
 */
package com.jetbrains.rdclient.lang

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rider.model.RdLanguage

interface ProtocolLanguageManager {
  companion object {
    val logger = Logger.getInstance(ProtocolLanguageManager::class.java)

    private var customInstance: ProtocolLanguageManager? = null
    /**
     * customInstance is never cleared here, so after setCustomInstance the application service is
     * no longer consulted.
     */
    val instance: ProtocolLanguageManager?
      get() = customInstance ?: ApplicationManager.getApplication().getService(ProtocolLanguageManager::class.java)

    fun setCustomInstance(instance: ProtocolLanguageManager) {
      customInstance = instance
    }
  }

  fun toRdLanguage(language: Language): RdLanguage?

  fun toIdeaLanguage(rdLanguage: RdLanguage): Language?

  /**
   * Associates two languages
   */
  fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isDefault: Boolean)

  /**
   * Associates two languages, default is false
   */
  fun addAssociation(backendLanguageId: String, frontendLanguageId: String) = addAssociation(backendLanguageId, frontendLanguageId,
                                                                                             false)
}

/**
 * Goes through toIdeaLanguage, so a missing mapping or an unknown language yields a null file
 * type.
 */
fun RdLanguage.toIdeaFileType(): FileType? = toIdeaLanguage()?.associatedFileType

fun RdLanguage.toIdeaLanguage(): Language? = ProtocolLanguageManager.instance?.toIdeaLanguage(this)

fun Language.toRdLanguage(): RdLanguage? = ProtocolLanguageManager.instance?.toRdLanguage(this)

fun Language.toRdLanguageOrThrow(): RdLanguage = toRdLanguage() ?: error("There is no rd language corresponding to $this")
