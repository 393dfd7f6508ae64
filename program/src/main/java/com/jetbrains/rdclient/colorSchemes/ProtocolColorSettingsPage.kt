/*
 * Presents a color settings page built entirely from constructor arguments: name, priority, demo
 * text, attribute descriptors and the tag maps that mark up the demo text. It implements
 * DisplayPrioritySortable so its priority can order it among other pages. It has no icon and no
 * color descriptors, and it uses the plain-text highlighter, so any coloring in the demo comes
 * only from the tag maps.
 */
package com.jetbrains.rdclient.colorSchemes

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable

import javax.swing.Icon

class ProtocolColorSettingsPage(private val name: String,
                                private val _priority: DisplayPriority,
                                private val text: String,
                                private val descriptors: Array<AttributesDescriptor>,
                                private val additionalHighlightingMap: Map<String, TextAttributesKey>,
                                private val additionalInlineElementMap: Map<String, TextAttributesKey>) : ColorSettingsPage, DisplayPrioritySortable {
  override fun getPriority(): DisplayPriority {
    return _priority
  }

  override fun getAttributeDescriptors(): Array<AttributesDescriptor> {
    return descriptors
  }

  override fun getDisplayName(): String {
    return name
  }

  override fun getDemoText() = text

  override fun getAdditionalHighlightingTagToDescriptorMap() = additionalHighlightingMap
  override fun getAdditionalInlineElementToDescriptorMap() = additionalInlineElementMap

  override fun getIcon(): Icon? = null
  /**
   * A new highlighter instance is returned on each call.
   */
  override fun getHighlighter() = PlainSyntaxHighlighter()
  override fun getColorDescriptors() = ColorDescriptor.EMPTY_ARRAY
}
