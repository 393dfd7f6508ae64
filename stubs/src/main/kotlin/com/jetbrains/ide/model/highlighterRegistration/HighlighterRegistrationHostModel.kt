// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime

/** What the backend registers once: the text attributes keys, then the highlighter attribute ids. */
class HighlighterRegistrationHostModel private constructor() {
  /** In registration order; a key's fallback is another key of the list or a host key. */
  val textAttributesKeys = RdOptionalProperty<List<IdeaTextAttributesKey>>()
  val highlighters = RdOptionalProperty<List<HighlighterProperties>>()
  /** The backend's colour settings pages. */
  val settingsPages = RdOptionalProperty<List<SettingsPageModel>>()
  /** The backend's attributes by key name; null marks a key that takes its fallback's. */
  val schemeAttributes = RdOptionalProperty<Map<String, IdeaTextAttributes?>>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(HighlighterRegistrationHostModel::class.java) { HighlighterRegistrationHostModel() }
  }
}
