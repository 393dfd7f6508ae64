// Stand-in for the IDE host API's colour scheme: keys by name (one instance per name), a light
// default scheme with the attributes it was given.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

/**
 * Text attribute keys are interned by name as in the platform, but the default scheme here defines
 * attributes only for the hyperlink key, where the platform's defines many.
 */
class TextAttributesKey private constructor(val externalName: String, fallback: TextAttributesKey?) : Comparable<TextAttributesKey> {
  var fallbackAttributeKey: TextAttributesKey? = fallback
    private set

  override fun compareTo(other: TextAttributesKey) = externalName.compareTo(other.externalName)
  override fun toString() = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic fun createTextAttributesKey(externalName: String): TextAttributesKey =
      keys.getOrPut(externalName) { TextAttributesKey(externalName, null) }

    /** A key that exists without a fallback gets this one. */
    @JvmStatic fun createTextAttributesKey(externalName: String, fallback: TextAttributesKey?): TextAttributesKey =
      keys.getOrPut(externalName) { TextAttributesKey(externalName, fallback) }.also { if (it.fallbackAttributeKey == null) it.fallbackAttributeKey = fallback }

    @JvmStatic fun find(externalName: String) = createTextAttributesKey(externalName)
  }
}

class ColorKey private constructor(val externalName: String) {
  override fun toString() = externalName
  companion object {
    /**
     * Makes a new key at each call, so two calls with one name give unequal keys; the platform's
     * createColorKey returns one key per name.
     */
    @JvmStatic fun createColorKey(externalName: String) = ColorKey(externalName)
  }
}

class EditorColorsManager {
  var globalScheme: EditorColorsScheme = com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl(null).apply {
    setAttributes(EditorColors.REFERENCE_HYPERLINK_COLOR, TextAttributes(Color.BLUE, null, Color.BLUE, com.intellij.openapi.editor.markup.EffectType.LINE_UNDERSCORE, java.awt.Font.PLAIN))
  }

  companion object {
    private val instance = EditorColorsManager()
    @JvmStatic fun getInstance() = instance
  }
}

object CodeInsightColors {
  @JvmField val ERRORS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("ERRORS_ATTRIBUTES")
  @JvmField val WARNINGS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("WARNING_ATTRIBUTES")
  @JvmField val WEAK_WARNING_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("INFO_ATTRIBUTES")
  @JvmField val INFORMATION_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("INFORMATION_ATTRIBUTES")
  @JvmField val GENERIC_SERVER_ERROR_OR_WARNING = TextAttributesKey.createTextAttributesKey("GENERIC_SERVER_ERROR_OR_WARNING")
  @JvmField val NOT_USED_ELEMENT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("NOT_USED_ELEMENT_ATTRIBUTES")
  @JvmField val METHOD_SEPARATORS_COLOR = ColorKey.createColorKey("METHOD_SEPARATORS_COLOR")
}

object EditorColors {
  @JvmField val REFERENCE_HYPERLINK_COLOR = TextAttributesKey.createTextAttributesKey("CTRL_CLICKABLE")
  @JvmField val SEARCH_RESULT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("SEARCH_RESULT_ATTRIBUTES")
  @JvmField val WRITE_SEARCH_RESULT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("WRITE_SEARCH_RESULT_ATTRIBUTES")
  @JvmField val INJECTED_LANGUAGE_FRAGMENT = TextAttributesKey.createTextAttributesKey("INJECTED_LANGUAGE_FRAGMENT")
}
