// Stand-in for the protocol model of the backend's builds: plain classes shaped by their callers;
// one root model per protocol.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal

class BuildDescriptorModel(val id: String, val title: String, val workingDir: String, val startTime: Long)

enum class BuildResultKindModel { Success, Failure, Skipped, Other }

enum class MessageEventKind { Error, Warning, Info, Statistics, Simple }

class FilePositionModel(val filePath: String, val line: Int, val column: Int)

class FileNavigation(val position: FilePositionModel, val focus: Boolean)

/** One event of build [buildId]. */
open class BuildEventModel(val buildId: String, val id: String, val parentId: String?, val eventTime: Long, val message: String)

class StartBuildEventModel(buildId: String, val buildDescriptor: BuildDescriptorModel, message: String) :
  BuildEventModel(buildId, buildDescriptor.id, null, buildDescriptor.startTime, message)

class FinishBuildEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String, val buildResult: BuildResultKindModel) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class FinishEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String, val buildResult: BuildResultKindModel) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class StartEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class MessageEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String, val kind: MessageEventKind,
                        val group: String, val detailedMessage: String?, val filePosition: FilePositionModel?) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class OutputBuildEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String, val stdOut: Boolean) :
  BuildEventModel(buildId, id, parentId, eventTime, message)

class ProgressBuildEventModel(buildId: String, id: String, parentId: String?, eventTime: Long, message: String, val total: Long,
                              val progress: Long, val unit: String) : BuildEventModel(buildId, id, parentId, eventTime, message)

class ThinClientBuildModel private constructor() {
  // Both signals here are plain local rd signals, so firing one reaches only subscribers in this
  // process; in the real protocol model these members are bound to the protocol and carry build
  // events and navigation requests between the backend and the frontend.
  val buildEvent = Signal<BuildEventModel>()
  val navigate = Signal<FileNavigation>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(ThinClientBuildModel::class.java) { ThinClientBuildModel() }
  }
}
