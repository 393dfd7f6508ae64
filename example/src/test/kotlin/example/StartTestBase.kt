package example

import com.intellij.idea.IdeHost
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.VfsUtil
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent
import org.junit.After
import org.junit.Before
import java.io.File
import java.nio.file.Files

/** Starts the program as the example does, on a project directory with a.txt, b.txt (open) and c.xyz. */
abstract class StartTestBase {
  lateinit var started: Started
  val project get() = started.project
  val backend get() = started.backend
  val editorA get() = started.editors[0]
  val editorB get() = started.editors[1]
  /** Hosts that skip unit-test mode are tested with false. */
  open val unitTestMode = true

  @Before
  fun startProgram() = startProgram(emptyMap())

  /** Starts (again) on a new project directory with those files and the given registry values. */
  fun startProgram(registry: Map<String, Boolean>) {
    val dir = Files.createTempDirectory("project").toFile()
    File(dir, "a.txt").writeText((1..60).joinToString("") { "line $it\n" })
    File(dir, "b.txt").writeText("other file\n")
    File(dir, "c.xyz").writeText("\n")
    started = start(dir, listOf(File("a.txt"), File("b.txt")), unitTestMode, registry)
  }

  @After
  fun exitHost() {
    IdeHost.exit()
  }

  fun <T> onEdt(action: () -> T): T = IdeHost.onEdt(action)

  /** Writes [text] into c.xyz, the backend language's file, and opens it. */
  fun openXyz(text: String): Editor = onEdt {
    val file = VfsUtil.findFileByIoFile(File(project.basePath, "c.xyz").apply { writeText(text) }, true)!!
    FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), true)!!
  }

  /** Starts collecting the ERROR events logged anywhere; the function returned stops and gives them. */
  fun collectErrors(): () -> List<LoggingEvent> {
    val errors = mutableListOf<LoggingEvent>()
    val appender = object : AppenderSkeleton() {
      override fun append(event: LoggingEvent) { if (event.level == Level.ERROR) errors += event }
      override fun close() {}
      override fun requiresLayout() = false
    }
    org.apache.log4j.Logger.getRootLogger().addAppender(appender)
    return { org.apache.log4j.Logger.getRootLogger().removeAppender(appender); errors }
  }

  /** Waits until the backend's messages sent so far have reached the frontend. */
  fun waitForBackend() {
    var arrived = false
    backend.send { arrived = true }
    waitUntil { arrived }
  }

  /** Lets the UI thread run until [condition] holds, failing after [timeoutMs]. */
  fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!IdeHost.onEdt(condition)) {
      if (System.currentTimeMillis() > deadline) throw AssertionError("Condition not met in $timeoutMs ms")
      Thread.sleep(5)
    }
  }
}
