/*
 * Implements the language mapping with two hash maps, one per direction. They are filled from
 * extension point associations at construction and lazily from registered languages on lookup.
 * Non-default associations fill only empty slots, so the first one wins, while default ones
 * overwrite.
 */
package com.jetbrains.rdclient.lang

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.model.RdLanguage

class ProtocolLanguageManagerImpl : ProtocolLanguageManager {
  private val EP_NAME: ExtensionPointName<ProtocolLanguageAssociationBean> = ExtensionPointName.create("com.intellij.rdclient.languageAssociation")
  private val backendToFrontendLanguageCache = HashMap<RdLanguage, String>()
  private val frontendToBackendLanguageCache = HashMap<String, RdLanguage>()

  /**
   * A bean missing either id throws on !!. The failure is logged and the remaining extensions are
   * still processed.
   */
  init {
    for (ext in EP_NAME.extensionList) {
      runCatching { addAssociation(ext.backendLanguage!!,
                                   ext.frontendLanguage!!,
                                   ext.isDefault) }.onFailure { ProtocolLanguageManager.logger.error(it) }
    }
  }

  override fun toRdLanguage(language: Language): RdLanguage? {
    return frontendToBackendLanguageCache[language.id]
  }

  override fun toIdeaLanguage(rdLanguage: RdLanguage): Language? {
    val frontendLanguageId = backendToFrontendLanguageCache[rdLanguage]
    // A cached id that no longer resolves is logged as an error and returns null, without falling
    // back to name matching.
    return if (frontendLanguageId != null) {
      //here we search by ID, not name!
      Language.findLanguageByID(frontendLanguageId).also {
        if (it == null) ProtocolLanguageManager.logger.error(
          "Unable to find '${frontendLanguageId}'. Possibly it's incorrect or ${Language::class.java.name} is not initialized")
      }
    }
    else {
      // Without a cached mapping, the first registered language whose id equals the backend name,
      // ignoring case, is used. For example, backend name Foo matches id foo. The result is
      // cached, so later lookups take the first branch.
      Language.getRegisteredLanguages().firstOrNull { it.id.equals(rdLanguage.name, true) }?.also { language ->
        val languageId = language.id

        backendToFrontendLanguageCache[rdLanguage] = languageId

        // Keep dynamically mapping languages to backend if possible
        if (languageId !in frontendToBackendLanguageCache.keys)
          frontendToBackendLanguageCache[languageId] = rdLanguage
      }
    }
  }

  override fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isDefault: Boolean) {
    // For example, a default pairing of backend B with frontend F replaces an earlier F-to-A
    // entry, even though A may still map to F.
    if (isDefault) {
      val rdLanguage = RdLanguage(backendLanguageId)
      frontendToBackendLanguageCache[frontendLanguageId] = rdLanguage
      backendToFrontendLanguageCache[rdLanguage] = frontendLanguageId
    }
    else {
      val rdLanguage = RdLanguage(backendLanguageId)
      if (frontendLanguageId !in frontendToBackendLanguageCache) {
        frontendToBackendLanguageCache[frontendLanguageId] = rdLanguage
      }

      if (rdLanguage !in backendToFrontendLanguageCache) {
        backendToFrontendLanguageCache[rdLanguage] = frontendLanguageId
      }
    }
  }
}
