// Stand-in for the IDE host's colour scheme implementations: a scheme writes its directly defined
// attributes to JDOM (keys marked inherited left out) and reads them back, an option with
// "baseAttributes" marking its key inherited.
package com.intellij.openapi.editor.colors.impl

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import org.jdom.Element
import java.awt.Color

/**
 * The element written here holds only the scheme's name and its attributes, without the colours
 * and font settings the platform's schemes also store.
 */
abstract class AbstractColorsScheme(parent: EditorColorsScheme?) :
  EditorColorsScheme(parent?.name ?: "Default", parent?.defaultBackground ?: Color.WHITE, parent?.defaultForeground ?: Color.BLACK) {
  val directlyDefinedAttributes: Map<String, TextAttributes> get() = attributes.mapKeys { it.key.externalName }

  fun writeScheme(): Element {
    val options = Element("attributes")
    for ((key, value) in attributes) if (value !== INHERITED_ATTRS_MARKER) {
      val written = Element("value")
      fun option(name: String, value: Any?) = value?.let { written.addContent(Element("option").setAttribute("name", name).setAttribute("value", "$it")) }
      option("FOREGROUND", value.foregroundColor?.rgb)
      option("BACKGROUND", value.backgroundColor?.rgb)
      option("EFFECT_COLOR", value.effectColor?.rgb)
      option("ERROR_STRIPE_COLOR", value.errorStripeColor?.rgb)
      option("EFFECT_TYPE", value.effectType)
      option("FONT_TYPE", value.fontType)
      options.addContent(Element("option").setAttribute("name", key.externalName).addContent(written))
    }
    return Element("scheme").setAttribute("name", name).addContent(options)
  }

  fun readAttributes(element: Element) {
    for (option in element.getChildren("option").filterIsInstance<Element>()) {
      val key = TextAttributesKey.find(option.getAttributeValue("name"))
      if (option.getAttributeValue("baseAttributes") != null) {
        attributes[key] = INHERITED_ATTRS_MARKER
        continue
      }
      val values = option.getChild("value")?.getChildren("option")?.filterIsInstance<Element>().orEmpty()
        .associate { it.getAttributeValue("name") to it.getAttributeValue("value") }
      fun color(name: String) = values[name]?.let { Color(it.toInt(), true) }
      attributes[key] = TextAttributes(color("FOREGROUND"), color("BACKGROUND"), color("EFFECT_COLOR"),
                                       values["EFFECT_TYPE"]?.let { EffectType.valueOf(it) }, values["FONT_TYPE"]?.toInt() ?: 0)
        .apply { errorStripeColor = color("ERROR_STRIPE_COLOR") }
    }
  }

  companion object {
    @JvmField val INHERITED_ATTRS_MARKER: TextAttributes = INHERITED
  }
}

open class EditorColorsSchemeImpl(parent: EditorColorsScheme?) : AbstractColorsScheme(parent)
