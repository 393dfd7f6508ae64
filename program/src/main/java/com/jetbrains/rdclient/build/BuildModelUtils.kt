/*
 * Converts build events received as protocol models into the platform's build event objects.
 * fromProtocolModel on BuildEventModel dispatches on the concrete model type. It delegates
 * descriptors, result kinds and message kinds to their own converters. Message events that carry a
 * file position get a navigatable that sends the position back through the ThinClientBuildModel.
 */
package com.jetbrains.rdclient.build

import com.intellij.build.BuildDescriptor
import com.intellij.build.FilePosition
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.impl.FailureResultImpl
import com.intellij.build.events.impl.FileMessageEventImpl
import com.intellij.build.events.impl.FinishBuildEventImpl
import com.intellij.build.events.impl.FinishEventImpl
import com.intellij.build.events.impl.MessageEventImpl
import com.intellij.build.events.impl.OutputBuildEventImpl
import com.intellij.build.events.impl.ProgressBuildEventImpl
import com.intellij.build.events.impl.SkippedResultImpl
import com.intellij.build.events.impl.StartBuildEventImpl
import com.intellij.build.events.impl.StartEventImpl
import com.intellij.build.events.impl.SuccessResultImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.BuildDescriptorModel
import com.jetbrains.rider.model.BuildEventModel
import com.jetbrains.rider.model.BuildResultKindModel
import com.jetbrains.rider.model.FinishBuildEventModel
import com.jetbrains.rider.model.FinishEventModel
import com.jetbrains.rider.model.MessageEventKind
import com.jetbrains.rider.model.MessageEventModel
import com.jetbrains.rider.model.OutputBuildEventModel
import com.jetbrains.rider.model.ProgressBuildEventModel
import com.jetbrains.rider.model.StartBuildEventModel
import com.jetbrains.rider.model.StartEventModel
import com.jetbrains.rider.model.ThinClientBuildModel
import java.io.File

fun BuildEventModel.fromProtocolModel(buildModel: ThinClientBuildModel): BuildEvent {
  return when (this) {
    is StartBuildEventModel -> StartBuildEventImpl(buildDescriptor.fromProtocolModel(), message)
    is FinishBuildEventModel -> FinishBuildEventImpl(id, parentId, eventTime, message, buildResult.fromProtocolModel())
    is MessageEventModel -> createMessageEvent(buildModel)
    is OutputBuildEventModel -> OutputBuildEventImpl(id, parentId, message, stdOut)
    is ProgressBuildEventModel -> ProgressBuildEventImpl(id, parentId, eventTime, message, total, progress, unit)
    is FinishEventModel -> FinishEventImpl(id, parentId, eventTime, message, buildResult.fromProtocolModel())
    is StartEventModel -> StartEventImpl(id, parentId, eventTime, message)
    else -> UnknownBuildEvent(this)
  }
}

private fun MessageEventModel.createMessageEvent(buildModel: ThinClientBuildModel): MessageEvent {
  if (filePosition != null) {
    // The property is copied into a local val so the anonymous subclass below captures one fixed,
    // non-null position.
    val filePosition = filePosition!!
    // parentId!! throws NullPointerException when a message event arrives without a parent id; the
    // same holds for the plain branch below.
    return object : FileMessageEventImpl(parentId!!, kind.fromProtocolModel(), group, message, detailedMessage,
                                         FilePosition(File(filePosition.filePath), filePosition.line,
                                                      filePosition.column)) {
      /**
       * Navigation from the build view goes to MyFileNavigatable, which fires this position on the
       * build model.
       */
      override fun getNavigatable(project: Project) = MyFileNavigatable(project, buildModel, filePosition)
    }
  }
  // Messages without a file position become plain message events with no navigation target.
  return MessageEventImpl(parentId!!, kind.fromProtocolModel(), group, message, detailedMessage)
}

fun MessageEventKind.fromProtocolModel() = when (this) {
  MessageEventKind.Error -> MessageEvent.Kind.ERROR
  MessageEventKind.Warning -> MessageEvent.Kind.WARNING
  MessageEventKind.Info -> MessageEvent.Kind.INFO
  MessageEventKind.Statistics -> MessageEvent.Kind.STATISTICS
  MessageEventKind.Simple -> MessageEvent.Kind.SIMPLE
}

fun BuildResultKindModel.fromProtocolModel(): EventResult = when (this) {
  BuildResultKindModel.Success -> SuccessResultImpl()
  BuildResultKindModel.Failure -> FailureResultImpl()
  BuildResultKindModel.Skipped -> SkippedResultImpl()
  // Other maps to an anonymous EventResult that is none of success, failure or skipped.
  BuildResultKindModel.Other -> object : EventResult {}
}

/**
 * Each getter reads the model's property when it is called, rather than copying the value at
 * conversion time.
 */
fun BuildDescriptorModel.fromProtocolModel(): BuildDescriptor = object : BuildDescriptor {
  override fun getId(): Any = this@fromProtocolModel.id
  override fun getTitle() = this@fromProtocolModel.title
  override fun getWorkingDir() = this@fromProtocolModel.workingDir
  override fun getStartTime() = this@fromProtocolModel.startTime
}
