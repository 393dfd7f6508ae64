/*
 * Renders an inlay hint whose label is the rich text model converted to simple text. A text
 * attributes key is resolved once, at construction, from the registration host by attribute id.
 * Each paint request then reads that key's colours from the editor's current scheme.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.codeInsight.daemon.impl.HintRenderer
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.ui.toSimpleText
import com.jetbrains.rider.model.RichTextModel

class InlayHintRenderer(text: RichTextModel, val id: Long, val attributeId : String) : HintRenderer(text.toSimpleText()) {

  // Falls back to the default inline parameter hint colour when no attribute is registered for attributeId
  private val attributeKey : TextAttributesKey = HighlighterRegistrationHost.getInstance().getTextAttributesKey(attributeId)
      ?: DefaultLanguageHighlighterColors.INLINE_PARAMETER_HINT

  /**
   * The key is kept rather than the attributes, so a scheme change shows up without creating a new
   * renderer.
   */
  override fun getTextAttributes(editor: Editor): TextAttributes? {
    return editor.colorsScheme.getAttributes(attributeKey)
  }
}
