/*
 * Application service interface that answers per-attribute-id questions about highlighters: the
 * IDE highlight info type, the text attributes key and attributes (optionally for a given colour
 * scheme), a settings demo tag, and behaviour flags such as greedy edges, verifiability, bulk
 * updates and visibility when folded. Through `HighlighterRegistrationHostModelListener` it is
 * also told when the registration model is created.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfoType.HighlightInfoTypeImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.ide.model.highlighterRegistration.HighlighterKind
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType

interface HighlighterRegistrationHost : HighlighterRegistrationHostModelListener {
  /**
   * Nullable, so callers must handle an attribute id with no known type.
   */
  fun getHighlightInfoType(attributeId: String): HighlightInfoTypeImpl?
  fun getHighlightInfoType(model: IdeaHighlightInfoType): HighlightInfoTypeImpl
  fun getTextAttributesKey(attributeId: String): TextAttributesKey?
  fun getTextAttributes(attributeId: String, scheme: EditorColorsScheme? = null) : TextAttributes?
  fun getSettingsDemoTextTag(attributeId: String) : String

  @Deprecated("use RangeHighlighter.isBackendHihlighter, isBackendGutterMark etc.")
  fun getHighlighterKind(attributeId: String): HighlighterKind
  @Deprecated("not used anywhere")
  fun isRecyclable(attributeId: String): Boolean
  fun isGreedyLeft(attributeId: String): Boolean
  fun isGreedyRight(attributeId: String): Boolean
  /**
   * `HighlighterRangeRepairer` uses this to decide whether a shifted range must cover exactly the
   * highlighter's expected text.
   */
  fun isVerifiable(attributeId: String): Boolean
  fun isBulkUpdatable(attributeId: String): Boolean
  fun isVisibleIfFolded(attributeId: String): Boolean

  companion object {
    /**
     * Resolved from the application container, so all projects share one instance.
     */
    fun getInstance() : HighlighterRegistrationHost = ApplicationManager.getApplication().service<HighlighterRegistrationHost>()
  }
}
