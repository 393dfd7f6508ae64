// Stand-in for the IDE host API's colour settings helpers.
package com.intellij.application.options.colors

import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage

object ColorSettingsUtil {
  @JvmStatic fun getAllAttributeDescriptors(page: ColorSettingsPage): Array<AttributesDescriptor> = page.getAttributeDescriptors()
}
