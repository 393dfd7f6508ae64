package example

import com.intellij.idea.IdeHost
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
