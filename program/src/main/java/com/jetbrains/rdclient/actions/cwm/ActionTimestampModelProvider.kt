/*
 * Project extensions that turn an action invocation into timestamp models and map those models
 * back to editors and documents. createTimestampModelSet collects one model from each extension
 * that returns one. The two getAffected functions ask every extension about every model in the set
 * and merge the answers. Transient models can be dropped at creation time or afterwards with
 * filterOutTransientTimestamps.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.ActionTimestampSetModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TransientTimestampModel

abstract class ActionTimestampModelProvider(val project: Project) {
  companion object {
    private val EP = ProjectExtensionPointName<ActionTimestampModelProvider>("com.intellij.rdclient.actionTimestampProvider")
    /**
     * Providers returning null are skipped. Transient models are dropped only when shouldTrackReferencedEditors
     * is true. Order follows extension order.
     */
    fun createTimestampModelSet(project: Project, frontendId: String, dataContext: DataContext, shouldTrackReferencedEditors: Boolean): ActionTimestampSetModel {
      return EP.getExtensions(project).mapNotNull {
        it.createTimestampModel(frontendId, dataContext)
      }.filter { model -> !(shouldTrackReferencedEditors && model is TransientTimestampModel) }
        .let { ActionTimestampSetModel(it) }
    }

    /**
     * Keeps the remaining models in their original order and wraps them in a new set.
     */
    fun filterOutTransientTimestamps(setModel: ActionTimestampSetModel) : ActionTimestampSetModel {
      return setModel.models.filter { model -> model !is TransientTimestampModel }.let { ActionTimestampSetModel(it) }
    }

    fun getAffectedEditors(project: Project, timestampSetModel: ActionTimestampSetModel) : List<TextControlId> {
      val extensions = EP.getExtensions(project)
      // The LinkedHashSet drops ids reported by several providers or models while keeping
      // first-seen order. For example, answers [A, B] and [B, C] yield [A, B, C].
      val editorIds = LinkedHashSet<TextControlId>()
      timestampSetModel.models.forEach { model ->
        extensions.forEach { provider ->
          editorIds.addAll(provider.getAffectedEditors(model))
        }
      }
      return editorIds.toList()
    }

    fun getAffectedDocuments(project: Project, timestampSetModel: ActionTimestampSetModel) : List<EditableEntityId> {
      val extensions = EP.getExtensions(project)
      // Same merge as getAffectedEditors, applied to document ids.
      val documentIds = LinkedHashSet<EditableEntityId>()
      timestampSetModel.models.forEach { model ->
        extensions.forEach { provider ->
          documentIds.addAll(provider.getAffectedDocuments(model))
        }
      }
      return documentIds.toList()
    }

  }

  /**
   * Null means this provider has nothing to record for the action, and the set builder skips it.
   */
  abstract fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?

  abstract fun getAffectedEditors(timestampModel: ActionTimestampModel) : List<TextControlId>
  /**
   * Called with models from any provider, not only this one's, because the companion asks every
   * extension about every model in the set.
   */
  abstract fun getAffectedDocuments(timestampModel: ActionTimestampModel) : List<EditableEntityId>
}
