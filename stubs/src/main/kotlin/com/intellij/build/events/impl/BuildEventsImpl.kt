// Stand-in for the IDE host's build event classes: plain holders of what they are given.
package com.intellij.build.events.impl

import com.intellij.build.BuildDescriptor
import com.intellij.build.FilePosition
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.MessageEvent
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

abstract class AbstractBuildEvent(private val id: Any, private val parentId: Any?, private val eventTime: Long, private val message: String) : BuildEvent {
  override fun getId() = id
  override fun getParentId() = parentId
  override fun getEventTime() = eventTime
  override fun getMessage() = message
  override fun getHint(): String? = null
  override fun getDescription(): String? = null
}

class StartBuildEventImpl(buildDescriptor: BuildDescriptor, message: String) :
  AbstractBuildEvent(buildDescriptor.getId(), null, buildDescriptor.getStartTime(), message)

/**
 * Drops the result, unlike the IDE host's class, which returns it from getResult.
 */
class FinishBuildEventImpl(id: Any, parentId: Any?, eventTime: Long, message: String, result: EventResult) :
  AbstractBuildEvent(id, parentId, eventTime, message)

open class FinishEventImpl(id: Any, parentId: Any?, eventTime: Long, message: String, result: EventResult) :
  AbstractBuildEvent(id, parentId, eventTime, message)

open class StartEventImpl(id: Any, parentId: Any?, eventTime: Long, message: String) : AbstractBuildEvent(id, parentId, eventTime, message)

/**
 * Ignores isStdOut, unlike the host's class, which reports it.
 */
class OutputBuildEventImpl(id: Any, parentId: Any?, message: String, isStdOut: Boolean) :
  AbstractBuildEvent(id, parentId, System.currentTimeMillis(), message)

/**
 * Drops total, progress and unit, which the host's class returns from its getters.
 */
class ProgressBuildEventImpl(id: Any, parentId: Any?, eventTime: Long, message: String, total: Long, progress: Long, unit: String) :
  AbstractBuildEvent(id, parentId, eventTime, message)

open class MessageEventImpl(parentId: Any, private val kind: MessageEvent.Kind, private val group: String, message: String,
                            private val detailedMessage: String?) :
  AbstractBuildEvent(Any(), parentId, System.currentTimeMillis(), message), MessageEvent {
  override fun getKind() = kind
  override fun getGroup() = group
  override fun getDescription() = detailedMessage
  override fun getNavigatable(project: Project): Navigatable? = null
}

open class FileMessageEventImpl(parentId: Any, kind: MessageEvent.Kind, group: String, message: String, detailedMessage: String?,
                                val filePosition: FilePosition) : MessageEventImpl(parentId, kind, group, message, detailedMessage)

class SuccessResultImpl : EventResult
class FailureResultImpl : EventResult
class SkippedResultImpl : EventResult
