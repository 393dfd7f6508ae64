/*
 * Lets a new highlighter model reuse an existing highlighter that is waiting to be deleted,
 * instead of creating another one. Queued highlighters carry a user-data flag. queueDeletion sets
 * the flag. flushNotDeleted clears it on every highlighter that flushNotDeleted returns. recycle
 * searches the IDE markup at the model's start offset for a flagged highlighter that the model's
 * handler judges equal. It then unqueues that highlighter and registers it under the model id.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key
import com.intellij.util.Processor
import com.jetbrains.rdclient.daemon.util.prettyPrint
import com.jetbrains.rider.model.HighlighterModel

class RecyclingHighlighterStorage(
     private val compoundHandler: CompoundHighlighterModelsHandler,
     private val ideaMarkup: MarkupModelEx
) : HighlighterStorage() {

     override fun queueDeletion(highlighter: RangeHighlighterEx) {
          super.queueDeletion(highlighter)
          setQueuedForDeletion(highlighter, true)
     }

     override fun flushNotDeleted(): List<RangeHighlighterEx> {
          val notDeleted = super.flushNotDeleted()
          notDeleted.forEach { setQueuedForDeletion(it, false) }
          return notDeleted
     }

     // Reuses a highlighter at the model's start that matches it and is still queued for deletion
     fun recycle(model: HighlighterModel): RangeHighlighterEx? {
          // With nothing queued, no highlighter can qualify, so the markup scan is skipped.
          if (queuedForDeletion.isEmpty()) return null
          val handler = compoundHandler.getHandler(model)
          var result: RangeHighlighterEx? = null
          // A zero-length range at model.start only visits highlighters covering that offset.
          // Returning false stops the scan at the first match.
          ideaMarkup.processRangeHighlightersOverlappingWith(model.start, model.start) Processor@{
               if (handler.compare(model, it) && isQueuedForDeletion(it)) {
                    result = it
                    return@Processor false
               }
               return@Processor true
          }
          return result?.let {
               if (logger.isTraceEnabled) logger.trace("Successfully recycled highlighter for ${it.prettyPrint()}")
               // The highlighter must leave the deletion queue and lose its flag before it is
               // stored under the new id, or a later flush could still delete it.
               queuedForDeletion.remove(it)
               setQueuedForDeletion(it, false)
               addHighlighter(model.id, it)
               it
          }
     }

     companion object {
          private val logger = Logger.getInstance(RecyclingHighlighterStorage::class.java)
          private val queuedForDeletionKey = Key<Boolean>("FrontendHighlighterStorage.QueuedForDeletion")
          fun isQueuedForDeletion(highlighter: RangeHighlighter): Boolean {
               return highlighter.getUserData(queuedForDeletionKey) ?: false
          }

          private fun setQueuedForDeletion(highlighter: RangeHighlighter, value: Boolean) {
              // Storing null instead of false removes the entry, and isQueuedForDeletion then
              // reads the missing value as false.
              highlighter.putUserData(queuedForDeletionKey, if (value) true else null)
           }
     }

}
