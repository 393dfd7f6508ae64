package com.jetbrains.rdclient.colorSchemes

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.colors.impl.AbstractColorsScheme
import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl

import org.jdom.Element

/**
 * Created with no parent scheme; the name comes from the constructor instead.
 */
internal class RiderColorsSchemeAdapter(private val _name: String) : EditorColorsSchemeImpl(null) {
  override fun getName() = _name

  /**
   * This writes directly defined attributes *AND* inherited attributes.
   *
   * CONSIDER ADING TO EditorColorsSchemeImpl
   */
  fun writeSchemeWithInherited(): Element {
    // The output of writeScheme is extended below with baseAttributes options.
    val schemeElement = writeScheme()

    val attributesElement = schemeElement.getChild("attributes")
    // Only attributes set directly on this scheme are checked; keys with no fallback key get no
    // extra entry.
    for ((keyId, attribute) in directlyDefinedAttributes) {
      // Only entries marked as inherited get a base attributes option
      if (attribute == AbstractColorsScheme.INHERITED_ATTRS_MARKER) {
        val key = TextAttributesKey.find(keyId)

        // If the key is inherited, add an inheriting entry so it isn't persisted with
        // null/default attribute values. These get resolved on load of the scheme
        key.fallbackAttributeKey?.externalName?.let { parentName ->
          attributesElement.addContent(
            Element("option")
              .setAttribute("name", key.externalName)
              .setAttribute("baseAttributes", parentName)
          )
        }
      }
    }

    return schemeElement
  }
}
