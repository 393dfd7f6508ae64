// Stand-in for the IDE host API's colour settings pages: only the members the project calls.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import javax.swing.Icon

/**
 * The key is dropped here, while the platform's AttributesDescriptor keeps it and returns it from
 * getKey().
 */
class AttributesDescriptor(val displayName: String, key: TextAttributesKey)

class ColorDescriptor {
  companion object {
    @JvmField val EMPTY_ARRAY = arrayOf<ColorDescriptor>()
  }
}

interface ColorSettingsPage {
  fun getAttributeDescriptors(): Array<AttributesDescriptor>
  fun getColorDescriptors(): Array<ColorDescriptor>
  fun getDisplayName(): String
  fun getDemoText(): String
  fun getIcon(): Icon?
  fun getHighlighter(): PlainSyntaxHighlighter
  fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey>?
  fun getAdditionalInlineElementToDescriptorMap(): Map<String, TextAttributesKey>?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<ColorSettingsPage>("com.intellij.colorSettingsPage")
  }
}
