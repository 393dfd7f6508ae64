package com.jetbrains.rdclient.daemon.util

import com.intellij.application.options.colors.ColorSettingsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey

/*
* This class holds all registered IDEA's [TextAttributesKey]'s in order to properly register their fallbacks.
* Registration of [TextAttributesKey] can set its fallback.
*
* Order of registration CAN be important.
*
* Note. Some [TextAttributesKey]'s can be already registered.
*
* If a [TextAttributesKey] is once registered with [TextAttributesKey.createTextAttributesKey]
* then it wont be ever registered. So just trying to register an already registered [TextAttributesKey]
* is only one effective way to get it.
*/
class TextAttributesKeysStorage(private val modelKeyList: List<IdeaTextAttributesKey>) {

  /**
   * Models are indexed by external name so that a fallback name can be resolved to its model
   * whatever its list position. With duplicate names, the last entry wins.
   */
  private val models = modelKeyList.map { it.externalName to it }.toMap()
  private val cache: MutableMap<String, TextAttributesKey> = mutableMapOf()

  companion object {
    private val logger = Logger.getInstance(TextAttributesKeysStorage::class.java)
  }

  fun load() {
    // Platform keys must exist before model keys are registered, so that keys the platform already
    // defines keep their own fallbacks.
    preloadPlatformKeys()
    for (key in modelKeyList) registerTextAttributeKey(key)
  }

  /**
   * Throws NullPointerException if load() has not run or the key was not in modelKeyList.
   */
  fun getAttributesKey(model: IdeaTextAttributesKey): TextAttributesKey = cache[model.externalName]!!

  // Touches the descriptors of every color settings page so the platform keys are created first
  private fun preloadPlatformKeys() {
    for (provider in ColorSettingsPage.EP_NAME.extensions) {
      ColorSettingsUtil.getAllAttributeDescriptors(provider).toList()
    }
  }

  private fun registerTextAttributeKey(model: IdeaTextAttributesKey): TextAttributesKey {
    val externalName = model.externalName
    val fallbackName = model.fallbackName

    val cachedKey = cache[externalName]
    // The cache lets a key reached both directly and as a fallback be created only once.
    if (cachedKey != null) return cachedKey
    val key = if (fallbackName == null) {
      TextAttributesKey.createTextAttributesKey(externalName)
    } else {
      val probablyExistingKey = TextAttributesKey.createTextAttributesKey(externalName)
      // A fallback that is already set is kept, and the model's fallback name is ignored.
      if (probablyExistingKey.fallbackAttributeKey != null) {
        probablyExistingKey
      } else {
        // The fallback is resolved first, following the model's own chain, so it exists before it
        // is attached.
        val fallback = createFallbackAttributeKey(fallbackName)
        TextAttributesKey.createTextAttributesKey(externalName, fallback)
      }
    }
    cache[externalName] = key
    return key
  }

  private fun createFallbackAttributeKey(fallbackName: String): TextAttributesKey {
    val cachedKey = cache[fallbackName]
    if (cachedKey != null) return cachedKey
    val fallbackModel = models[fallbackName]
    val fallback: TextAttributesKey
    if (fallbackModel != null) {
      fallback = registerTextAttributeKey(fallbackModel)
    } else {
      // A fallback that is not in the model is taken from the platform as it stands.
      fallback = TextAttributesKey.createTextAttributesKey(fallbackName)
      if (fallback.fallbackAttributeKey == null) {
        logger.trace("Platform TextAttributesKey: '$fallback' has no fallback, and could be just created")
      }
    }
    cache[fallbackName] = fallback
    return fallback
  }
}
