// Stand-in for the IDE host's build view: the events it is given are recorded per build, so a test
// can read what the Build tool window would show.
package com.intellij.build

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.components.Service
import java.io.File

interface BuildDescriptor {
  fun getId(): Any
  fun getTitle(): String
  fun getWorkingDir(): String
  fun getStartTime(): Long
}

class FilePosition(val file: File, val startLine: Int, startColumn: Int)

@Service
class BuildViewManager {
  val events = java.util.concurrent.CopyOnWriteArrayList<Pair<Any, BuildEvent>>()

  fun onEvent(buildId: Any, event: BuildEvent) { events += buildId to event }
}
