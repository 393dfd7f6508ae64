// Stand-in for the protocol's live template models (a template the backend expands, its variables,
// and the lookup items the backend computes for a variable): plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import java.util.WeakHashMap

/** What the frontend needs to know about the focus of a variable's lookup; names match the host's focus degrees. */
enum class LiveTemplateLookupFocusBehaviour { FOCUSED, SEMI_FOCUSED, UNFOCUSED }

/** How the backend means the template to be used. */
enum class TemplateHint { Default, Rename }

data class LiveTemplateVariableRangeModel(val startOffset: Int, val endOffset: Int)

data class LiveTemplateMacroArgModel(val value: String) {
  override fun toString() = value
}

/** The macro that computes a variable; an empty name means none. */
data class LiveTemplateMacroModel(val name: String, val args: List<LiveTemplateMacroArgModel>)

data class LiveTemplateVariableModel(
  val name: String,
  val currentValue: String,
  val isStopAt: Boolean,
  val isSkipOnStart: Boolean,
  val ranges: List<LiveTemplateVariableRangeModel>,
  val macro: LiveTemplateMacroModel,
  val lookupItems: List<String>,
  val focusBehaviour: LiveTemplateLookupFocusBehaviour
)

/**
 * A template the backend has expanded in a text control: the text of the variables' ranges is already
 * in the document at [documentVersion]; [endOffset] < 0 means the caret.
 */
data class LiveTemplateInitialDataModel(
  val textControl: TextControlId,
  val variables: List<LiveTemplateVariableModel>,
  val endOffset: Int,
  val documentVersion: TextBufferVersion,
  val templateHint: TemplateHint
)

/** The template's state in the editor, sent to the backend to ask for a variable's lookup items. */
data class LiveTemplateSnapshotModel(
  val textControlId: TextControlId,
  val offset: Int,
  val variables: List<LiveTemplateVariableModel>,
  val currentVariableNumber: Int
)

data class LiveTemplateLookupItemModel(val displayName: String, val icon: IconModel?)

data class LiveTemplateLookupItemsModel(val items: List<LiveTemplateLookupItemModel>)

class LiveTemplateHostModel {
  /** The backend stand-in sets the handler and binds the call to its protocol's scheduler. */
  val requestLookupItems = RdCall<LiveTemplateSnapshotModel, LiveTemplateLookupItemsModel>()
}

private val liveTemplateHosts = WeakHashMap<Solution, LiveTemplateHostModel>()

/** The solution's live template extension model, one per solution. */
val Solution.liveTemplateHost: LiveTemplateHostModel
  get() = synchronized(liveTemplateHosts) { liveTemplateHosts.getOrPut(this) { LiveTemplateHostModel() } }
