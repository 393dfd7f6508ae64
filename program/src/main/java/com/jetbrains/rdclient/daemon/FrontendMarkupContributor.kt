/*
 * Applies highlighter additions, updates and removals from a protocol markup model to the editor
 * markup, repairing each model's range first and deferring work while a suppressor is active.
 * Incoming changes go through repair, then either straight to the markup adapter or, while
 * suppressed, into the storage's queues. When suppression is released, flushHighlighters drains
 * those queues in a fixed order: updates, then registrations (recycled where possible), then
 * deletions, then bulk addition of the rest. The storage maps model ids to live highlighters and
 * is the state every method reads and writes; bind wires the signals and clears everything when
 * the lifetime ends.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.daemon.util.attributeId
import com.jetbrains.rdclient.daemon.util.isBackendHighlighter
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.RdMarkupModel

class FrontendMarkupContributor(
  val markupAdapter: FrontendMarkupAdapter,
  private val highlighterRepairer: HighlighterRangeRepairer,
  val storage: RecyclingHighlighterStorage,
  val suppressor: FrontendMarkupSuppressor) {

  companion object {
    val logger = Logger.getInstance(FrontendMarkupContributor::class.java)
  }

  fun flushHighlighters() {
    logger.debug("highlighter flush triggered!")

    if (logger.isTraceEnabled)
      logger.trace("highlighters in document:${markupAdapter.allHighlighters.size}")

    // Queued updates hold the unrepaired model, so repair happens here; an unrepairable update is
    // only logged, not recorded as invalid.
    val notUpdated = storage.flushNotUpdated()
    if (notUpdated.isNotEmpty()) {
      for ((highlighter, model) in notUpdated) {
        val repairedModel = repair(model, trackInvalid = false)
        if (repairedModel == null) {
          logger.warn("Received unrepairable update for highlighter during flush. Model: ${model.prettyPrint()}")
          continue
        }
        markupAdapter.updateHighlighter(highlighter, repairedModel)
      }
    }

    var notReused = ArrayList<HighlighterModel>()
    val notRegistered = storage.flushNotRegistered()
    if (notRegistered.isNotEmpty()) {
      if (logger.isTraceEnabled)
        logger.trace("Flushing to markup ${notRegistered.size} not registered highlighters")

      for (model in notRegistered) {
        val repairedModel = repair(model, trackInvalid = true)
        if (repairedModel == null) {
          logger.warn("Invalid highlighters are presented in notRegistered highlighters during flush")
          continue
        }
        // recycle has already updated the reused highlighter; null means no candidate, so the
        // model waits for the final bulk addition.
        recycle(repairedModel) ?: notReused.add(repairedModel)
      }
      if (logger.isTraceEnabled) {
        // Every model not left for bulk addition is counted, e.g. 5 queued with 2 left gives 3.
        val reused = (notRegistered.size - notReused.size)
        logger.trace("Reused ${reused} highlighters during flush")
      }
    }

    val notDeleted = storage.flushNotDeleted()
    if (notDeleted.isNotEmpty()) {
      if (logger.isTraceEnabled)
        logger.trace("Deleting ${notDeleted.size} highlighters from markup")
      markupAdapter.bulkRemoveHighlighters(notDeleted)
    }

    if (notReused.isNotEmpty()) {
      if (logger.isTraceEnabled)
        logger.trace("Registering last portion of ${notReused.size} highlighters which have failed at reusing")
      // Results are matched to models by index, so the adapter must return one highlighter per
      // model in input order.
      markupAdapter.bulkAddHighlighters(notReused).forEachIndexed { index, it ->
        storage.addHighlighter(notReused[index].id, it)
      }
    }
    highlighterRepairer.shrinkHistory()
  }

  fun highlightersAdded(added: List<HighlighterModel>) {
    var repairedModels = ArrayList<HighlighterModel>()
    for (model in added) {
      // This check runs only with JVM assertions enabled; otherwise a duplicate id is added again.
      assert(storage[model.id] == null) {
        "Multiple highlighter registration on IDEA-side! model: ${model.prettyPrint()}"
      }

      val repairedModel = repair(model, trackInvalid = true)
      if (repairedModel == null) continue

      // A suppressed addition first tries recycling; otherwise the original model is queued and
      // repaired again at flush.
      if (suppressor.shouldSuppressAddition(model.attributeId)) {
        if (recycle(repairedModel) != null) continue
        storage.queueRegistration(model)
        continue
      }

      repairedModels.add(repairedModel)
    }

    if (repairedModels.isEmpty()) return

    markupAdapter.bulkAddHighlighters(repairedModels).forEachIndexed { index, it ->
      storage.addHighlighter(repairedModels[index].id, it)
    }
  }

  fun highlightersUpdated(updated: List<HighlighterModel>) {
    for (model in updated) {
      // True means the id is still awaiting registration, so the queued entry takes the update and
      // the markup is untouched.
      if (storage.updateRegistration(model)) continue

      val highlighter = storage[model.id]
      if (highlighter == null) {
        logger.warn("Received update for not registered highlighter ${model.prettyPrint()}")
        continue
      }

      // The raw model is queued; repair is deferred to flushHighlighters.
      if (suppressor.shouldSuppressUpdate()) {
        storage.queueUpdate(highlighter, model)
        continue
      }

      val repairedModel = repair(model, trackInvalid = false)
      if (repairedModel == null) {
        logger.warn("Received unrepairable update for highlighter. Model: ${model.prettyPrint()}")
        continue
      }

      markupAdapter.updateHighlighter(highlighter, repairedModel)
    }
  }

  /**
   * Returns the repaired model, or null; with trackInvalid the original model is recorded in
   * storage as invalid.
   */
  private fun repair(model: HighlighterModel, trackInvalid: Boolean): HighlighterModel? {
    highlighterRepairer.repair(model)?.let {
      return it
    }
    if (trackInvalid)
      storage.addInvalidHighlighter(model)
    return null
  }

  /**
   * Returns the reused highlighter after applying the new model to it, or null when storage has
   * none to offer.
   */
  private fun recycle(repairedModel: HighlighterModel): RangeHighlighterEx? {
    val recycled = storage.recycle(repairedModel) ?: return null
    markupAdapter.updateHighlighter(recycled, repairedModel)
    return recycled
  }

  fun highlightersRemoved(removed: List<Long>) {
    val toRemove = ArrayList<RangeHighlighterEx>()
    for (id in removed) {
      // The id is unregistered before the suppression check, so a deferred deletion is no longer
      // found by id; unknown ids are skipped.
      val highlighter = storage.remove(id) ?: continue

      if (suppressor.shouldSuppressDeletion(highlighter.attributeId)) {
        storage.queueDeletion(highlighter)
        continue
      }

      toRemove.add(highlighter)
    }

    if (toRemove.isEmpty()) return
    markupAdapter.bulkRemoveHighlighters(toRemove)
  }

  fun removeAllHighlighters() {
    // Queued deletions are included so nothing deferred survives the clear.
    val allHighlighters = storage.registeredHighlighters + storage.flushNotDeleted()
    logger.debug("Cleaning highlighter storage. Total amount ${allHighlighters.size}")
    markupAdapter.bulkRemoveHighlighters(allHighlighters)
    storage.clear()

    if (logger.isTraceEnabled)
      logger.trace("storage: $storage")

    // Any backend highlighter still present after removal is reported as an error.
    if (markupAdapter.allHighlighters.any { it.isBackendHighlighter() }) {
      logger.error("Rider registered highlighters are presented in Markup model after cleaning")
    }
  }

  fun suppress(lifetime: Lifetime, suppressionKind: MarkupSuppressionKind) {
    suppressor.suppress(lifetime, suppressionKind)
  }

  fun isSuppressed(): MarkupSuppressionKind =
    suppressor.isSuppressed()
}

/**
 * Each protocol signal maps to one handler; releasing suppression triggers a flush, and ending the
 * lifetime removes all highlighters.
 */
fun FrontendMarkupContributor.bind(lifetime: Lifetime, protocolMarkup: RdMarkupModel) {
  protocolMarkup.highlightersRemoved.advise(lifetime) { highlightersRemoved(it.elements) }
  protocolMarkup.highlightersAdded.advise(lifetime) { highlightersAdded(it.elements) }
  protocolMarkup.highlightersUpdated.advise(lifetime) { highlightersUpdated(it.elements) }
  this.suppressor.released(lifetime) { flushHighlighters() }
  lifetime.onTermination { removeAllHighlighters() }
}
