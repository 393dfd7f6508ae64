// The host's part of the program's start: starts the IDE host stand-in with the program's plug-in
// descriptor and the backend stand-in on the program's protocol, opens the project directory and
// the files given, prints what started and exits.
package example

import backend.BackendStandIn
import com.intellij.idea.IdeHost
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.idea.IdeaBackendProcessHost
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.rdclient.services.IdeBackend
import java.io.File
import kotlin.system.exitProcess

class Started(val project: Project, val backend: BackendStandIn, val editors: List<Editor>)

/** The one start that the example and the tests share; [registry] values replace the descriptor's defaults. */
fun start(projectDir: File, files: List<File> = emptyList(), unitTestMode: Boolean = true, registry: Map<String, Boolean> = emptyMap()): Started {
  IdeHost.start(IdeBackend::class.java.getResource("/META-INF/plugin.xml")!!, unitTestMode)
  registry.forEach { (key, value) -> Registry.setValue(key, value) }
  val backend = IdeHost.onEdt { BackendStandIn(IdeaBackendProcessHost.instance.protocol) }
  val project = IdeHost.openProject(projectDir)
  val editors = IdeHost.onEdt {
    files.map { if (it.isAbsolute) it else File(projectDir, it.path) }.map { file ->
      val virtualFile = VfsUtil.findFileByIoFile(file, true) ?: throw IllegalArgumentException("No file $file")
      FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, virtualFile), true)!!
    }
  }
  return Started(project, backend, editors)
}

fun summary(started: Started): String = IdeHost.onEdt {
  val project = started.project
  val host = project.protocolHost
  buildString {
    appendLine("protocol: ${host.protocol.name}, wire connected: ${host.protocol.wire.connected.value}")
    appendLine("protocol host: ${host.id}, components: ${host.components.joinToString { it.javaClass.simpleName }}")
    appendLine("backend: ${IdeBackend.getInstance(project).javaClass.simpleName} for ${project.name} (${project.basePath})")
    appendLine("project components: ${project.components.joinToString { it.javaClass.simpleName }}")
    started.editors.forEach { appendLine("editor: ${it.getTextControlId()}, ${it.document.textLength} chars") }
  }
}

fun main(args: Array<String>) {
  if (args.isEmpty()) {
    System.err.println("usage: main PROJECT_DIR [FILE...]")
    exitProcess(2)
  }
  val started = start(File(args[0]), args.drop(1).map(::File), unitTestMode = false)
  print(summary(started))
  IdeHost.exit()
  exitProcess(0)
}
