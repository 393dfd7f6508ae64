/*
 * Mirrors highlighter models from the backend markup model into an IntelliJ MarkupModelEx by
 * creating, updating and removing RangeHighlighterEx instances. Creation and update both apply the
 * same attribute action, so a highlighter ends up in the same state either way. Listeners added
 * through addListener receive this adapter's bulk and update callbacks and also the IDE markup
 * model's own per-highlighter events.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.editor.markup.getBackendAttributeId
import com.jetbrains.rd.ide.editor.markup.setBackendAttributeId
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.util.isFromBackend
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rdclient.daemon.util.toIdeaTargetArea
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.RdMarkupModel

class FrontendMarkupAdapterImpl(rdMarkupModel: RdMarkupModel,
  private val ideaMarkup: MarkupModelEx,
  private val registrationHost: HighlighterRegistrationHost,
  private val compoundHandler: CompoundHighlighterModelsHandler
) : FrontendMarkupAdapter {

  /**
   * Filled only through addListener, and notified only by updates and bulk operations, never by a
   * single add or remove call.
   */
  private val listeners = arrayListOf<FrontendMarkupAdapterListener>()

  override val daemonModel = rdMarkupModel.daemon
  override val document = ideaMarkup.document
  private val extensions = rdMarkupModel.extensions


  override fun updateHighlighter(highlighter: RangeHighlighterEx, newModel: HighlighterModel) {
    // An invalid highlighter is skipped entirely, so listeners hear nothing about it.
    if (!highlighter.isValid) {
      logger.trace { "Skipping update of invalid highlighter ${prettyPrint(highlighter)}" }
      return
    }

    logger.trace { "Updating highlighter ${prettyPrint(highlighter)}" }
    ideaMarkup.changeAttributesInBatch(highlighter, changeAttributeAction(newModel))
    listeners.forEach { it.afterUpdated(highlighter) }
  }

  override fun addHighlighter(model: HighlighterModel): RangeHighlighterEx {
    val startOffset: Int = model.start
    val endOffset: Int = model.end
    val layer: Int = model.layer
    val targetArea: HighlighterTargetArea = model.toIdeaTargetArea()

    logger.trace { "Registering new highlighter '${model.attributeId}', model: ${prettyPrint(model)}" }

    // Attributes are applied through the action as part of creation rather than after the
    // highlighter is added.
    return ideaMarkup.addRangeHighlighterAndChangeAttributes(null,startOffset,endOffset,layer,targetArea,false,changeAttributeAction(model))
  }

  /**
   * Both edges are non-greedy, so typing at either boundary does not widen the range; the backend
   * attribute id tag is set last.
   */
  private fun changeAttributeAction(newModel: HighlighterModel) = { it: RangeHighlighterEx ->
    val attributeId = newModel.attributeId
    it.greedyToLeft = false
    it.greedyToRight = false

    it.isVisibleIfFolded = registrationHost.isVisibleIfFolded(attributeId)
    compoundHandler.initialize(newModel, it)

    it.setBackendAttributeId(attributeId)
  }


  override fun removeHighlighter(highlighter: RangeHighlighterEx) {
    // The backend attribute id is set only by changeAttributeAction here; this check runs only
    // when JVM assertions are enabled.
    assert(highlighter.getBackendAttributeId() != null) { "Removing highlighter not registered by Rider "  }
    logger.trace { "Removed highlighter from markup: ${prettyPrint(highlighter)}" }
    ideaMarkup.removeHighlighter(highlighter)
  }

  override fun bulkRemoveHighlighters(highlighters: List<RangeHighlighterEx>) {
    // Listeners are told once, with the whole list, before any highlighter is removed; each
    // removal still fires the markup model's own per-highlighter events.
    listeners.forEach { it.beforeBulkRemove(highlighters) }
    highlighters.forEach (::removeHighlighter)
  }

  /**
   * The result keeps the order of models, and listeners get the full list once after every
   * highlighter is added.
   */
  override fun bulkAddHighlighters(models: List<HighlighterModel>) =
     models.map(::addHighlighter).also { highlighters -> listeners.forEach { it.afterBulkAdd(highlighters) } }

  override fun addListener(lifetime: Lifetime, listener: FrontendMarkupAdapterListener) {
    listeners.addUnique(lifetime, listener)
    // The same listener is subscribed to the IDE markup model, and that subscription is disposed
    // when the lifetime ends.
    ideaMarkup.addMarkupModelListener(lifetime.createNestedDisposable("RiderMarkupAdapterListener"),listener)
  }

  override fun <T : MarkupModelExtension> getExtension(key: Key<T>): T? =
    extensions.firstOrNull { it.key == key.toString() } as? T

  override val allHighlighters: Array<RangeHighlighterEx> get() =
    ideaMarkup.allHighlighters.mapNotNull { if (it.isFromBackend()) it as? RangeHighlighterEx else null }.toTypedArray()

  companion object {
    private val logger = Logger.getInstance(FrontendMarkupAdapterImpl::class.java)
  }
}
