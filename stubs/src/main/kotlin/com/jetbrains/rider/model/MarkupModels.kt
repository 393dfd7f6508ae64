// Stand-in for the protocol models of document and editor markup and of the backend's daemon: plain
// classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.Signal

/** What a document's or an editor's markup property holds: a markup model, or the empty one. */
abstract class RdMarkupModelBase

class RdEmptyMarkupModel : RdMarkupModelBase()

/** A per-markup model the frontend contributes; found by [key], the string form of a host key. */
abstract class MarkupModelExtension(val key: String)

class HighlighterModelList(val elements: List<HighlighterModel>)

class HighlighterIdList(val elements: List<Long>)

/** The frontend makes it with its extensions; the backend fires highlighters into it. */
class RdMarkupModel(val extensions: List<MarkupModelExtension>) : RdMarkupModelBase() {
  val daemon = RdDaemonModel()
  val highlightersAdded = Signal<HighlighterModelList>()
  val highlightersUpdated = Signal<HighlighterModelList>()
  /** The ids of the removed highlighters. */
  val highlightersRemoved = Signal<HighlighterIdList>()
}

enum class BackendDaemonStateEnum { OFF, RUNNING, FINISHED }

enum class BackendHighlightingProgressStateEnum { IDLE, LOCAL_STAGES, GLOBAL_STAGES }

class RdDaemonModel {
  val state = RdOptionalProperty<BackendDaemonStateEnum>()
  val highlightingProgressState = RdOptionalProperty<BackendHighlightingProgressStateEnum>()
  val highlightingSettings = RdOptionalProperty<HighlightingSettingsModel>()
  /** Restarts the daemon of the named kind. */
  val restart = Signal<String>()
}

/** The version of a document's text a highlighter's offsets refer to. */
abstract class AbstractDocumentVersion

class MarkupDiagnostics(key: String) : MarkupModelExtension(key) {
  val isDebugMode = RdOptionalProperty<Boolean>()
  /** Every highlighter the backend holds for this markup (the request is unused). */
  val dumpAllHighlighters = RdCall<Int, HighlighterModelList>()
}

enum class HighlightingSettingsState { NONE, SYNTAX_ONLY, FULL }

data class HighlightingSettingsModel(val state: HighlightingSettingsState)
