package example

import com.intellij.idea.IdeHost
import org.junit.After
import org.junit.Before
import java.io.File
import java.nio.file.Files

/** Starts the program as the example does, on a project directory with two files. */
abstract class StartTestBase {
  lateinit var started: Started
  val project get() = started.project
  val backend get() = started.backend

  @Before
  fun startProgram() {
    val dir = Files.createTempDirectory("project").toFile()
    File(dir, "a.txt").writeText("first file\n")
    File(dir, "b.txt").writeText("second file\n")
    started = start(dir, listOf(File("a.txt"), File("b.txt")))
  }

  @After
  fun exitHost() {
    IdeHost.exit()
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
