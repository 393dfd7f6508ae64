// Stand-in for the IDE host API's colour settings pages: only the members the project calls.
package com.intellij.openapi.options.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.extensions.ExtensionPointName

class AttributesDescriptor(val displayName: String, val key: TextAttributesKey)

interface ColorSettingsPage {
  val attributeDescriptors: Array<AttributesDescriptor>

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<ColorSettingsPage>("com.intellij.colorSettingsPage")
  }
}
