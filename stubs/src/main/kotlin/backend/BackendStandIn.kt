// Stand-in for the backend process: plays the backend's side of the models on the shared in-process
// protocol. It has no language analysis; whoever drives it (tests, tries) puts into the models what
// the real backend would.
package backend

import com.jetbrains.ide.model.highlighterRegistration.HighlighterRegistrationHostModel
import com.jetbrains.ide.model.loggers.LoggerModel
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uicontext.UiContextModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.set
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityCollection
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.DocumentVersion
import com.jetbrains.rider.model.HighlighterIdList
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.HighlighterModelList
import com.jetbrains.rider.model.MarkupDiagnostics
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.StringTooltipModel
import com.jetbrains.rider.model.TooltipProviderModel
import com.jetbrains.rider.model.ActionsModel
import com.jetbrains.rider.model.AsyncActionsModel
import com.jetbrains.rider.model.SolutionModel
import com.jetbrains.rider.model.isOpenedInSolution

class BackendStandIn(val protocol: IProtocol) {
  private val lifetime = protocol.lifetime

  val solutionModel = SolutionModel.create(lifetime, protocol)
  val actionsModel = ActionsModel.create(lifetime, protocol)
  val asyncActionsModel = AsyncActionsModel.create(lifetime, protocol)
  val popupInteractionModel = PopupInteractionModel.create(lifetime, protocol)
  val uiInteractionModel = UIAutomationInteractionModel.create(lifetime, protocol)
  val loggerModel = LoggerModel.create(lifetime, protocol)
  val uiContextModel = UiContextModel.create(lifetime, protocol)
  val highlighterRegistrationHostModel = HighlighterRegistrationHostModel.create(lifetime, protocol)
  val actions = BackendActions(this)
  val typing = BackendTyping(this)

  /** The editors of the solution the frontend opened last. */
  val editors: EditableEntityCollection get() = solutionModel.solutions.values.last().editors

  init {
    solutionModel.solutions.view(lifetime) { solutionLifetime, _, solution ->
      solution.isOpenedInSolution.set(true)
      solution.editors.documents.view(solutionLifetime) { entityLifetime, _, entity ->
        bindDocument(entity)
        entity.markup.advise(entityLifetime) { (it as? RdMarkupModel)?.let(::bindMarkup) }
        entity.textControls.view(entityLifetime) { controlLifetime, _, control ->
          control.markup.advise(controlLifetime) { (it as? RdMarkupModel)?.let(::bindMarkup) }
        }
      }
    }
  }

  /** Answers the document's calls from the text this end holds. */
  private fun bindDocument(entity: EditableEntity) {
    entity.compareAllTextTask.scheduler = protocol.scheduler
    entity.compareAllTextTask.set { _: Unit -> entity.text.remote.currentText }
  }

  /** Tooltips of highlighters by id, as the backend computes them (set by whoever drives it). */
  val tooltips = java.util.concurrent.ConcurrentHashMap<Long, String>()
  val tooltipRequests = java.util.concurrent.CopyOnWriteArrayList<Long>()
  private val highlighters = java.util.IdentityHashMap<RdMarkupModel, MutableMap<Long, HighlighterModel>>()

  /** Answers the markup's calls: tooltips from [tooltips], the diagnostics dump from the highlighters sent. */
  private fun bindMarkup(markup: RdMarkupModel) {
    for (extension in markup.extensions) when (extension) {
      is TooltipProviderModel -> {
        extension.getTooltip.scheduler = protocol.scheduler
        extension.getTooltip.set { id: Long -> tooltipRequests.add(id); StringTooltipModel(tooltips[id]) }
      }
      is MarkupDiagnostics -> {
        extension.dumpAllHighlighters.scheduler = protocol.scheduler
        extension.dumpAllHighlighters.set { _: Int -> HighlighterModelList(highlightersOf(markup).values.toList()) }
      }
    }
  }

  private fun highlightersOf(markup: RdMarkupModel) = synchronized(highlighters) { highlighters.getOrPut(markup) { LinkedHashMap() } }

  fun documentMarkup(id: EditableEntityId): RdMarkupModel? = editors.documents[id]?.markup?.valueOrNull as? RdMarkupModel

  /** The version of the document's text the backend holds, for the highlighters it computes now. */
  fun documentVersion(id: EditableEntityId) = DocumentVersion(editors.documents.getValue(id).text.bufferVersion)

  fun addHighlighters(markup: RdMarkupModel, models: List<HighlighterModel>) = send {
    models.forEach { highlightersOf(markup)[it.id] = it }
    markup.highlightersAdded.fire(HighlighterModelList(models))
  }

  fun updateHighlighters(markup: RdMarkupModel, models: List<HighlighterModel>) = send {
    models.forEach { highlightersOf(markup)[it.id] = it }
    markup.highlightersUpdated.fire(HighlighterModelList(models))
  }

  fun removeHighlighters(markup: RdMarkupModel, ids: List<Long>) = send {
    ids.forEach { highlightersOf(markup).remove(it) }
    markup.highlightersRemoved.fire(HighlighterIdList(ids))
  }

  /** The backend's copy of the document's text. */
  fun documentText(id: EditableEntityId): String? = editors.documents[id]?.text?.remote?.currentText

  fun changeDocument(id: EditableEntityId, change: RdTextChange) = send { editors.documents.getValue(id).text.remote.fire(change) }

  fun insert(id: EditableEntityId, offset: Int, text: String) =
    changeDocument(id, RdTextChange(RdTextChangeKind.Insert, offset, "", text, documentText(id)!!.length + text.length))

  fun replace(id: EditableEntityId, offset: Int, old: String, new: String) =
    changeDocument(id, RdTextChange(RdTextChangeKind.Replace, offset, old, new, documentText(id)!!.length - old.length + new.length))

  /** Opens a document on the backend's side, with the text the backend has for it. */
  fun openDocument(id: EditableEntityId, text: String) = send {
    editors.documents[id] = EditableEntity(null, emptyList()).also { it.text.remote.fire(RdTextChange(RdTextChangeKind.Reset, 0, "", text, text.length)) }
  }

  /** Sends a backend message: it reaches the frontend through the protocol's queue. */
  fun send(message: () -> Unit) = protocol.scheduler.queue(message)
}
