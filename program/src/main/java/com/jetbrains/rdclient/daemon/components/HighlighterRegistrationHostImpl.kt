/*
 * Watches the highlighter registration model of every protocol component for that component's
 * lifetime and keeps what it sends. Highlighter registrations merge into one map keyed by
 * attribute id and shared by all components. Every query method reads that map and falls back to a
 * default for ids never registered. Text attribute keys, colour settings pages and scheme
 * attributes are applied to the platform as each value arrives rather than being stored here.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.codeInsight.daemon.impl.HighlightInfoType.HighlightInfoTypeImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.ide.model.highlighterRegistration.HighlighterKind
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.intellij.openapi.editor.colors.impl.AbstractColorsScheme
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.rdclient.colorSchemes.ProtocolColorSettingsPage
import com.jetbrains.rdclient.colorSchemes.resetTextAttributes
import com.jetbrains.rdclient.colorSchemes.toDisplayPriority
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.util.toIdeaAttributes
import com.jetbrains.rdclient.daemon.util.TextAttributesKeysStorage
import com.jetbrains.rdclient.daemon.util.getSeverity
import com.jetbrains.rdclient.daemon.util.toTextAttributeKey
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent

/**
 * What the backend registered for each highlighter attribute id: its text attributes key, highlight
 * info type and flags; its colour settings pages and the attributes it resets into the global
 * scheme. Follows the registration model of every protocol component.
 */
class HighlighterRegistrationHostImpl : HighlighterRegistrationHost {
  /**
   * A later registration with the same id replaces the earlier one, and entries stay after the
   * registering component's lifetime ends.
   */
  private val properties = HashMap<String, HighlighterProperties>()

  /** The registered attribute ids, in registration order; null until the backend registered them. */
  val highlighterIds = RdOptionalProperty<List<String>>()

  init {
    // Components present now and those added later each get the callback, with a lifetime that
    // ends with the component.
    RdClientProtocolComponent.allModelComponents.view(Lifetime.Eternal) { lifetime, component ->
      onRegistrationHostModelCreated(lifetime, component)
    }
  }

  override fun onRegistrationHostModelCreated(lifetime: Lifetime, protocolComponent: RdClientProtocolComponent) {
    val model = protocolComponent.highlighterRegistrationHostModel
    model.textAttributesKeys.advise(lifetime) { keys ->
      TextAttributesKeysStorage(keys).load()
    }
    model.highlighters.advise(lifetime) { registered ->
      registered.forEach { properties[it.attributeId] = it }
      // The published list holds every id in the map, from all components, in HashMap iteration
      // order rather than the order in which the ids were received.
      highlighterIds.set(properties.keys.toList())
    }
    model.settingsPages.advise(lifetime) { pages ->
      val point = Extensions.getRootArea().getExtensionPoint<ColorSettingsPage>(ColorSettingsPage.EP_NAME.name)
      for (page in pages) {
        point.registerExtension(ProtocolColorSettingsPage(page.name, page.priority.toDisplayPriority(), page.demoText,
          page.descriptors.map { AttributesDescriptor(it.displayName, keyOf(it.key)) }.toTypedArray(),
          page.highlightingTags.mapValues { keyOf(it.value) }, page.inlineElementTags.mapValues { keyOf(it.value) }))
      }
    }
    // A null value becomes INHERITED_ATTRS_MARKER, so that key inherits in the global scheme
    // instead of getting explicit attributes. The cast throws if the global scheme is not an
    // AbstractColorsScheme.
    model.schemeAttributes.advise(lifetime) { attributes ->
      (EditorColorsManager.getInstance().globalScheme as AbstractColorsScheme).resetTextAttributes(
        attributes.mapValues { it.value?.let(::toIdeaAttributes) ?: AbstractColorsScheme.INHERITED_ATTRS_MARKER })
    }
  }

  private fun keyOf(model: IdeaTextAttributesKey): TextAttributesKey = toTextAttributeKey(model)

  /**
   * Null when the id is unregistered or its registration has no highlight info type.
   */
  override fun getHighlightInfoType(attributeId: String): HighlightInfoTypeImpl? =
    properties[attributeId]?.highlightInfoType?.let { getHighlightInfoType(it) }

  override fun getHighlightInfoType(model: IdeaHighlightInfoType): HighlightInfoTypeImpl =
    HighlightInfoTypeImpl(getSeverity(model), keyOf(model.attributesKey))

  /**
   * The registration's own key comes first, then the key of its highlight info type. The result is
   * null when neither exists.
   */
  override fun getTextAttributesKey(attributeId: String): TextAttributesKey? =
    properties[attributeId]?.let { p -> p.textAttributesKey?.let { keyOf(it) } ?: p.highlightInfoType?.let { keyOf(it.attributesKey) } }

  /**
   * A null scheme means the global scheme.
   */
  override fun getTextAttributes(attributeId: String, scheme: EditorColorsScheme?): TextAttributes? =
    (scheme ?: EditorColorsManager.getInstance().globalScheme).getAttributes(getTextAttributesKey(attributeId))

  /**
   * Falls back to the attribute id itself when the id is unregistered or has no tag.
   */
  override fun getSettingsDemoTextTag(attributeId: String): String = properties[attributeId]?.settingsDemoTextTag ?: attributeId

  @Deprecated("use RangeHighlighter.isBackendHihlighter, isBackendGutterMark etc.")
  override fun getHighlighterKind(attributeId: String): HighlighterKind = properties[attributeId]?.kind ?: HighlighterKind.HIGHLIGHTER

  @Deprecated("not used anywhere")
  override fun isRecyclable(attributeId: String) = properties[attributeId]?.isRecyclable ?: false
  /**
   * Unregistered ids read false for each of these flags.
   */
  override fun isGreedyLeft(attributeId: String) = properties[attributeId]?.isGreedyLeft ?: false
  override fun isGreedyRight(attributeId: String) = properties[attributeId]?.isGreedyRight ?: false
  override fun isVerifiable(attributeId: String) = properties[attributeId]?.isVerifiable ?: false
  override fun isBulkUpdatable(attributeId: String) = properties[attributeId]?.isBulkUpdatable ?: false
  override fun isVisibleIfFolded(attributeId: String) = properties[attributeId]?.isVisibleIfFolded ?: false

  companion object {
    /**
     * The cast requires the service registered for HighlighterRegistrationHost to be this class,
     * and any other class makes it throw ClassCastException.
     */
    fun getInstance(): HighlighterRegistrationHostImpl =
      ApplicationManager.getApplication().getService(HighlighterRegistrationHost::class.java) as HighlighterRegistrationHostImpl
  }
}
