/*
 * Tracks a document's highlighters by long id. Registered highlighters are kept in a forward map
 * and a reverse map, alongside a set of models rejected as invalid. Three pending queues
 * (registration, update, deletion) are filled by the `queue*` methods and emptied by the matching
 * `flush*` methods, which return a snapshot and clear the queue. `addHighlighter` and `remove`
 * keep both maps in step, and `remove` also cancels a pending registration or an invalid entry for
 * the same id.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.util.containers.hash.LinkedHashMap
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rider.model.HighlighterModel

open class HighlighterStorage {

  /**
   * The id→highlighter and highlighter→id maps must always change together, as `addHighlighter`
   * and `remove` do.
   */
  private val highlightersMap = hashMapOf<Long, RangeHighlighterEx>()
  private val highlightersBackMap = hashMapOf<RangeHighlighterEx, Long>()

  /**
   * Models rejected elsewhere; they count toward `count` but never appear in the maps and can be
   * dropped only by id through `remove`.
   */
  private val invalidHighlighters = hashSetOf<HighlighterModel>()

  // Linked hash maps to preserve the order of additions
  private val queuedForRegistration = LinkedHashMap<Long, HighlighterModel>(30)
  /**
   * Keyed by highlighter, so a second queued update for the same highlighter replaces the first
   * model.
   */
  private val queuedForUpdate = com.intellij.util.containers.hash.LinkedHashMap<RangeHighlighterEx, HighlighterModel>(30)
  /**
   * Protected so subclasses overriding `queueDeletion` and `flushNotDeleted` can work with it
   * directly.
   */
  protected val queuedForDeletion = hashSetOf<RangeHighlighterEx>()

  companion object {
    private val logger: Logger = Logger.getInstance(HighlighterStorage::class.java)
  }

  val registeredHighlighters : Collection<RangeHighlighterEx>
    get() = highlightersMap.values
  val all : Map<Long, RangeHighlighterEx>
    get() = highlightersMap

  val invalidHighlightersCount : Int
    get() = invalidHighlighters.count()
  /**
   * Five registered and two invalid give 7; queued entries are not counted.
   */
  val count: Int
    get() = highlightersMap.count() + invalidHighlightersCount



  operator fun get(id: Long): RangeHighlighterEx? = highlightersMap[id]
  operator fun get(highlighter: RangeHighlighterEx): Long? = highlightersBackMap[highlighter]

  /**
   * Returns the pending models in insertion order and empties the queue, so a second call returns
   * an empty list.
   */
  fun flushNotRegistered(): List<HighlighterModel> {
    val list = queuedForRegistration.values.toList()
    queuedForRegistration.clear()
    return list
  }

  fun flushNotUpdated() : List<Map.Entry<RangeHighlighterEx, HighlighterModel>> {
    val list = queuedForUpdate.entries.toList()
    queuedForUpdate.clear()
    return list
  }

  open fun flushNotDeleted(): List<RangeHighlighterEx> {
    val list = queuedForDeletion.toList()
    queuedForDeletion.clear()
    return list
  }

  fun queueRegistration(model: HighlighterModel) {
    if (logger.isTraceEnabled)
      logger.trace("Deferred registration for ${prettyPrint(model)}")

    // Queuing the same id again replaces the earlier model.
    queuedForRegistration[model.id] = model
  }

  fun queueUpdate(highlighter: RangeHighlighterEx, model: HighlighterModel) {
    if (logger.isTraceEnabled)
      logger.trace("Deferred update for ${prettyPrint(model)}")

    queuedForUpdate[highlighter] = model
  }

  /**
   * Replaces the model only while its registration is still pending; false tells the caller the id
   * is not queued.
   */
  fun updateRegistration(model: HighlighterModel): Boolean {
    if (queuedForRegistration.containsKey(model.id)) {
      queuedForRegistration[model.id] = model
      return true
    }
    return false
  }

  open fun queueDeletion(highlighter: RangeHighlighterEx) {
    if (logger.isTraceEnabled)
      logger.trace("Deferred deletion from markup for ${prettyPrint(highlighter)}")
    queuedForDeletion.add(highlighter)
  }

  fun addInvalidHighlighter(model: HighlighterModel) {
    invalidHighlighters.add(model)
  }

  fun addHighlighter(id: Long, highlighter: RangeHighlighterEx) {
    highlightersMap[id] = highlighter
    highlightersBackMap[highlighter] = id
  }

  /**
   * Returns the highlighter only when it was registered; a pending registration, an invalid model
   * or an unknown id (logged as a warning) all yield null.
   */
  fun remove(id: Long): RangeHighlighterEx? {

    // If it hasn't been registered yet, just forget it.
    if (queuedForRegistration.remove(id) != null)
      return null

    val highlighter = highlightersMap[id]
    if (highlighter == null) {
      // Not in the map: it may be one of the invalid highlighters
      val deleted = invalidHighlighters.removeAll { h -> h.id == id }
      if (!deleted) {
        logger.warn("Deleting non-existing highlighter $id")
      }

      return null
    }

    highlightersMap.remove(id)
    highlightersBackMap.remove(highlighter)
    return highlighter
  }

  fun clear() {
    highlightersMap.clear()
    highlightersBackMap.clear()

    invalidHighlighters.clear()

    queuedForRegistration.clear()
    queuedForDeletion.clear()
    queuedForUpdate.clear()
  }

  /**
   * Debug summary of the three queues, listing models for registrations and updates and
   * highlighters for deletions.
   */
  fun printQueued(): String {
    val sb = StringBuilder()
    sb.append(queuedForDeletion.joinToString("\n", "Not Deleted: {\n", "},", transform = { h ->
      prettyPrint(h)
    }))
    sb.append(queuedForRegistration.values.joinToString("\n", "Not Registered: {\n", "},", transform = { h ->
      prettyPrint(h)
    }))
    sb.append(queuedForUpdate.values.joinToString("\n", "Not Updated: {\n", "}", transform = { h ->
      prettyPrint(h)
    }))

    return sb.toString()
  }

  /**
   * Pending updates are not considered, so this can be true while `queuedForUpdate` still holds
   * entries.
   */
  fun isFlushed(): Boolean {
    return queuedForDeletion.isEmpty() && queuedForRegistration.isEmpty()
  }

  override fun toString(): String {
    return "All=$count\n" +
           "; Registered=${highlightersMap.count()}" +
           "; Invalid=$invalidHighlightersCount" +
           "; NotRegistered=${queuedForRegistration.count()}" +
           "; NotDeleted=${queuedForDeletion.count()}" +
           "; NotUpdated=${queuedForUpdate.count()}"
  }
}
