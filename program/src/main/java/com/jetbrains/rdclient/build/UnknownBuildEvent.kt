/*
 * Wraps a protocol BuildEventModel as a generic BuildEvent, passing id, parent id, time and
 * message through and reporting no hint or description.
 */
package com.jetbrains.rdclient.build

import com.intellij.build.events.BuildEvent
import com.jetbrains.rider.model.BuildEventModel

internal class UnknownBuildEvent(val model: BuildEventModel) : BuildEvent {
  override fun getId() = model.id
  override fun getParentId() = model.parentId
  override fun getEventTime() = model.eventTime

  override fun getMessage() = model.message
  override fun getHint(): String? = null
  override fun getDescription(): String? = null
}
