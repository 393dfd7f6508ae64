// Stand-in for the backend process's side of actions, async requests and backend patches: answers
// the update calls from the presentations its driver sets, plays the execute handshake, records the
// frontend's request batches and answers them in order with the driver's responses, fires the
// driver's patches and answers for the editors' states.
package backend

import com.jetbrains.rd.framework.set
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rider.model.ActionExecuteRequest
import com.jetbrains.rider.model.ActionExecuteSyncHandshake
import com.jetbrains.rider.model.ActionRegistrationModel
import com.jetbrains.rider.model.ActionUpdateRequest
import com.jetbrains.rider.model.AsyncActionUpdateRequest
import com.jetbrains.rider.model.PresentationModel
import com.jetbrains.rider.model.RdAsyncDocumentModel
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.RdResponse
import com.jetbrains.rider.model.RdSuccessResponse
import com.jetbrains.rider.model.TextControlId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendActions(private val backend: BackendStandIn) {
  /** The presentation of each backend action id; an id without one is disabled and hidden. */
  val presentations = ConcurrentHashMap<String, PresentationModel>()
  val executed = CopyOnWriteArrayList<ActionExecuteRequest>()
  /** The request batches the frontend sent, in order. */
  val requests = CopyOnWriteArrayList<List<RdRequest>>()
  /** The answer to each request sent; null holds the batch until the driver calls [respond]. */
  @Volatile var response: ((RdRequest) -> RdResponse)? = { RdSuccessResponse(it.requestId) }
  /** The backend's state of the editors asked for after a failure. */
  @Volatile var editorStates: RdPatch? = null

  private val model: RdAsyncDocumentModel get() = backend.editors.synchronizationModel

  init {
    val lifetime = backend.protocol.lifetime
    with(backend.actionsModel) {
      update.set { request: ActionUpdateRequest -> presentation(request.actionId) }
      execute.adviseNotNull(lifetime) { request -> executed.add(request); handshake(request) }
    }
    backend.asyncActionsModel.update.set { request: AsyncActionUpdateRequest -> presentation(request.actionId) }
    backend.solutionModel.solutions.view(lifetime) { solutionLifetime, _, solution -> bind(solutionLifetime, solution.editors.synchronizationModel) }
  }

  private fun presentation(id: String) = presentations[id] ?: PresentationModel(false, false, null, null)

  /** Asks the frontend for its part, runs the action once it is ready, then ends the execution. */
  private fun handshake(request: ActionExecuteRequest) = backend.send {
    val handshake = ActionExecuteSyncHandshake()
    handshake.result.advise(Lifetime.Eternal) { backend.send { if (backend.actionsModel.execute.value === request) backend.actionsModel.execute.value = null } }
    request.handshake.value = handshake
  }

  private fun bind(lifetime: Lifetime, model: RdAsyncDocumentModel) {
    model.requests.advise(lifetime) { batch -> requests.add(batch); response?.let { answer -> respond(batch.map(answer)) } }
    model.getEditorStates.scheduler = backend.protocol.scheduler
    model.getEditorStates.set { _: List<TextControlId> -> editorStates ?: error("No editor states") }
  }

  fun respond(responses: List<RdResponse>) = backend.send { model.responses.fire(responses) }

  fun sendPatch(patch: RdPatch) = backend.send { model.backendPatches.fire(patch) }

  fun registerActions(models: List<ActionRegistrationModel>) = backend.send { backend.asyncActionsModel.registerActions.fire(models) }

  fun unregisterActions(ids: List<String>) = backend.send { backend.asyncActionsModel.unregisterActions.fire(ids) }
}
