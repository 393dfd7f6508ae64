// Stand-in for the backend process's side of typing, clipboard handlers, completion and live
// templates: answers `emulateType` with the driver's edit, records read-only chars, clipboard handler
// requests and what the frontend sends in its typing sessions (the driver edits and acks or closes
// them), records the completion sessions and answers `completeItem` with the driver's edit, and
// answers a live template's lookup item requests with the driver's items.
package backend

import com.jetbrains.rd.framework.set
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rider.model.ClipboardHandlerRequest
import com.jetbrains.rider.model.CompleteData
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.LiveTemplateLookupItemModel
import com.jetbrains.rider.model.LiveTemplateLookupItemsModel
import com.jetbrains.rider.model.LiveTemplateSnapshotModel
import com.jetbrains.rider.model.Operation
import com.jetbrains.rider.model.RdCompletionModel
import com.jetbrains.rider.model.RdCompletionSession
import com.jetbrains.rider.model.TypeData
import com.jetbrains.rider.model.TypingSessionState
import com.jetbrains.rider.model.liveTemplateHost
import com.jetbrains.rider.model.typingAssistModel
import java.util.concurrent.CopyOnWriteArrayList

class BackendTyping(private val backend: BackendStandIn) {
  val readonlyTyped = CopyOnWriteArrayList<TypeData>()
  val emulated = CopyOnWriteArrayList<TypeData>()
  /** The backend's edit for a char it types itself; it is made before the call answers. */
  @Volatile var onEmulateType: (TypeData) -> Unit = {}
  val clipboardRequests = CopyOnWriteArrayList<ClipboardHandlerRequest>()

  /** The typing sessions the frontend opened, in order, and what it sent in them. */
  val sessions = CopyOnWriteArrayList<TypingSessionState>()
  val operations = CopyOnWriteArrayList<Operation>()
  val rollbacks = CopyOnWriteArrayList<Int>()
  /** What the backend does for an operation of a session: its edits, then [ack] or [close]. */
  @Volatile var onOperation: (TypingSessionState, Operation) -> Unit = { _, _ -> }

  val completionModel = RdCompletionModel.create(backend.protocol.lifetime, backend.protocol)
  val completionSessions = CopyOnWriteArrayList<RdCompletionSession>()
  val completed = CopyOnWriteArrayList<CompleteData>()
  /** The backend's edit inserting a chosen item; it is made before `completeItem` answers. */
  @Volatile var onCompleteItem: (CompleteData) -> Unit = {}

  val lookupRequests = CopyOnWriteArrayList<LiveTemplateSnapshotModel>()
  @Volatile var lookupItems: List<String> = emptyList()

  init {
    val lifetime = backend.protocol.lifetime
    backend.solutionModel.solutions.view(lifetime) { solutionLifetime, _, solution ->
      val model = solution.typingAssistModel
      model.emulateType.scheduler = backend.protocol.scheduler
      model.emulateType.set { data: TypeData -> emulated.add(data); onEmulateType(data) }
      model.readonlyType.advise(solutionLifetime) { readonlyTyped.add(it) }
      model.sessions.view(solutionLifetime) { sessionLifetime, _, state ->
        sessions.add(state)
        state.execute.advise(sessionLifetime) { operations.add(it); onOperation(state, it) }
        state.rollback.advise(sessionLifetime) { rollbacks.add(state.id) }
      }
      val templates = solution.liveTemplateHost
      templates.requestLookupItems.scheduler = backend.protocol.scheduler
      templates.requestLookupItems.set { snapshot: LiveTemplateSnapshotModel ->
        lookupRequests.add(snapshot)
        LiveTemplateLookupItemsModel(lookupItems.map { LiveTemplateLookupItemModel(it, null) })
      }
    }
    backend.actionsModel.copyOrCutHandler.advise(lifetime) { clipboardRequests.add(it) }
    completionModel.session.advise(lifetime) { session ->
      session ?: return@advise
      completionSessions.add(session)
      session.completeItem.set { data: CompleteData -> completed.add(data); onCompleteItem(data); true }
    }
  }

  /** Edits the backend's copy of the document at once (from a handler running on the protocol's thread). */
  fun edit(id: EditableEntityId, offset: Int, old: String, new: String) {
    val text = backend.documentText(id)!!
    val kind = if (old.isEmpty()) RdTextChangeKind.Insert else RdTextChangeKind.Replace
    backend.editors.documents.getValue(id).text.remote.fire(RdTextChange(kind, offset, old, new, text.length - old.length + new.length))
  }

  fun ack(state: TypingSessionState, timestamp: Int) = backend.send { state.ack.fire(timestamp) }

  fun close(state: TypingSessionState) = backend.send { state.close.fire(Unit) }

  fun sendItems(vararg items: CompletionItem) = backend.send { completionModel.session.value!!.items.fire(items.toList()) }

  fun completeSession() = backend.send { completionModel.session.value!!.completed.set(true) }

  fun endSession() = backend.send { completionModel.session.set(null) }
}
