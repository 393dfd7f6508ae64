package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost

/**
 * The tag of a highlighter in a dump: the demo-text tag registered for its attribute id, as the
 * frontend dump writes it, so that the backend and frontend trees can match.
 */
object HighlighterTagPrinter {
  fun getTagName(highlighter: RangeHighlighter): String = getTagName(highlighter.attributeId)

  fun getTagName(attributeId: String): String = HighlighterRegistrationHost.getInstance().getSettingsDemoTextTag(attributeId)
}
