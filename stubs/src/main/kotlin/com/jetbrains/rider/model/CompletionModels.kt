// Stand-in for the protocol models of code completion: plain classes shaped by their callers; the
// completion model is a root model, one instance per protocol.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class CompletionItemType { Default, TemplateItem, PostfixTemplate }

enum class ScoringHint { Obsolete, FieldsParamsLocals, Blessed, LightItem }

/**
 * One variant the backend offers; [shortText] is what is typed. [speculativeInsert] is the text the
 * frontend may insert before the backend answers, when [asyncBehaviorAllowed].
 */
data class CompletionItem(
  val id: Int,
  val shortText: String,
  val itemType: CompletionItemType = CompletionItemType.Default,
  val scoringHints: List<ScoringHint> = emptyList(),
  val statsScore: Int = 0,
  val worthShowingInAutoPopup: Boolean = true,
  val asyncBehaviorAllowed: Boolean = false,
  val speculativeInsert: String? = null,
  val priority: Int = 0
)

/** The item chosen, the char that chose it, the typing session's timestamp (async insertion) and whether the backend's typing assist handles the char. */
data class CompleteData(val item: CompletionItem, val completionChar: Char, val timestamp: Int?, val callTypingAssist: Boolean)

class RdCompleteItemRequest(val char: Char, val editorId: TextControlId, val completionItem: CompletionItem, requestId: Int) : RdRequest(requestId)

enum class RdCompletionType { Basic, Smart, TypeName }

/**
 * One completion session in a text control: the backend adds items as it finds them and sets
 * [completed] when there are no more; [completeItem] inserts a chosen item.
 */
class RdCompletionSession(val textControlId: TextControlId, val type: RdCompletionType, val isAutoPopup: Boolean, val invocationCount: Int,
                          scheduler: IScheduler?) {
  val items = Signal<List<CompletionItem>>()
  val completed: IProperty<Boolean> = Property(false)
  val completeItem = RdCall<CompleteData, Boolean>(scheduler)
}

class RdCompletionModel private constructor() {
  /** The running session, started by either side; null when none. */
  val session: IProperty<RdCompletionSession?> = Property(null)

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(RdCompletionModel::class.java) { RdCompletionModel() }
  }
}
