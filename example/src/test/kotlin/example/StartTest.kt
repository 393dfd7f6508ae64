/*
 * Tests how the client connects to the backend and shuts that connection down. The checks cover
 * binding the protocol component and IdeBackend, running protocol work on the UI thread and
 * holding it back, and pumping it under a permitted modal dialog. They also cover mapping backend
 * log entries to log4j levels, sending errors to the message pool when auto-report is enabled, and
 * releasing the protocol host when a project closes. Log and error cases fire LogEntry values from
 * the backend side and then wait for the client to handle them before checking.
 */
package example

import com.intellij.diagnostic.ExceptionAutoReportUtil
import com.intellij.diagnostic.MessagePool
import com.intellij.idea.IdeHost
import com.intellij.openapi.diagnostic.ExceptionWithAttachments
import com.intellij.openapi.util.Disposer
import com.jetbrains.ide.model.loggers.LogEntry
import com.jetbrains.ide.model.loggers.LogEntryType
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent
import com.jetbrains.rdclient.protocol.getProtocolComponent
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.BackendException
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent
import org.junit.Test
import java.awt.EventQueue
import javax.swing.JDialog
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class StartTest : StartTestBase() {

  @Test
  fun `S1 start binds the protocol component, the backend models and the IdeBackend`() {
    val component = IdeHost.onEdt { project.getProtocolComponent<RdClientProtocolComponent>() }
    assertSame(backend.loggerModel, component.loggerModel)
    val ideBackend = IdeHost.onEdt { IdeBackend.getInstance(project) }
    assertSame(component.protocol, ideBackend.protocol)
    assertTrue(backend.solutionModel.solutions.values.contains(ideBackend.solution))
    // Registration in allModelComponents may come later than the lookup, so the test waits for it.
    waitUntil { RdClientProtocolComponent.allModelComponents.contains(component) }
  }

  @Test
  fun `S2 protocol work runs on the UI thread in order, waits while suppressed and runs under a permitted modal dialog`() {
    val ran = mutableListOf<String>()
    val scheduler = project.protocolHost.protocol.scheduler
    (1..3).forEach { i -> scheduler.queue { ran += "$i:${EventQueue.isDispatchThread()}" } }
    waitUntil { ran.size == 3 }
    assertEquals(listOf("1:true", "2:true", "3:true"), ran)

    val suppression = LifetimeDefinition()
    (scheduler as IRdDispatcher).allowBackgroundThreadAndSuppressPumping(suppression)
    scheduler.queue { ran += "suppressed" }
    IdeHost.dispatchPendingEvents()
    assertEquals(3, ran.size)
    // Ending the suppression releases the held task.
    suppression.terminate()
    waitUntil { ran.size == 4 }

    val dialog = IdeHost.onEdt { JDialog(null as java.awt.Frame?, "modal", true) }
    val dialogDisposable = Disposer.newDisposable()
    // Allows protocol work to be pumped while this modal dialog is shown, until dialogDisposable
    // is disposed.
    IdeHost.onEdt { IPermittedModalities.getInstance().allowPumpProtocolForComponent(dialog, dialogDisposable) }
    // invokeLater is used because setVisible(true) on a modal dialog blocks until the dialog
    // closes.
    EventQueue.invokeLater { dialog.isVisible = true }
    waitUntil { dialog.isShowing }
    scheduler.queue { ran += "modal:${dialog.isShowing}" }
    waitUntil { ran.size == 5 }
    assertEquals("modal:true", ran.last())
    IdeHost.onEdt { Disposer.dispose(dialogDisposable); dialog.dispose() }
  }

  @Test
  fun `S3 backend log entries reach the Projected Logger at their level`() {
    val events = java.util.concurrent.CopyOnWriteArrayList<LoggingEvent>()
    val logger = org.apache.log4j.Logger.getLogger("Projected Logger")
    val appender = object : AppenderSkeleton() {
      override fun append(event: LoggingEvent) { events += event }
      override fun close() {}
      override fun requiresLayout() = false
    }
    logger.addAppender(appender)
    logger.level = Level.ALL
    // Without additivity the events stay out of parent appenders, so only this appender sees them.
    logger.additivity = false
    try {
      backend.send {
        // The details text differs from the message, which is the case that gets an attachment.
        backend.loggerModel.message.fire(LogEntry(LogEntryType.ERROR, "failed", "failed at secret.cs:12"))
        backend.loggerModel.message.fire(LogEntry(LogEntryType.ERROR, "same", "same"))
        listOf(LogEntryType.WARN, LogEntryType.INFO, LogEntryType.VERBOSE, LogEntryType.TRACE).forEach {
          backend.loggerModel.message.fire(LogEntry(it, it.name, it.name))
        }
      }
      waitUntil { events.size == 6 }
      // VERBOSE maps to DEBUG; the other types map to the log4j level of the same name.
      assertEquals(listOf(Level.ERROR, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE), events.map { it.getLevel() })
      assertEquals(listOf("failed", "same", "WARN", "INFO", "VERBOSE", "TRACE"), events.map { it.message })

      // The differing details become an attachment named full-stacktrace.txt that wraps a
      // BackendException; when details equal the message, a plain BackendException is logged.
      val withAttachment = events[0].throwableInformation.throwable as ExceptionWithAttachments
      val attachment = withAttachment.attachments.single()
      assertEquals("full-stacktrace.txt" to "failed at secret.cs:12", attachment.path to attachment.displayText)
      assertTrue(attachment.isIncluded)
      assertTrue((withAttachment as Throwable).cause is BackendException)
      assertTrue(events[1].throwableInformation.throwable is BackendException)
    }
    finally {
      // Removed in finally so the appender does not outlive the test.
      logger.removeAppender(appender)
    }
  }

  @Test
  fun `S4 backend errors go to the message pool once with their attachments only when auto-report is on`() {
    fun error(text: String) {
      backend.send { backend.loggerModel.message.fire(LogEntry(LogEntryType.ERROR, text, "$text at secret.cs:12")) }
      // Waiting lets the client handle the entry before the message pool is checked.
      waitForBackend()
    }
    MessagePool.getInstance().clearErrors()
    try {
      error("not reported")
      assertTrue(MessagePool.getInstance().getFatalErrors().isEmpty())

      // With auto-report off, the first error never reached the pool; from here on errors go there
      // once, with their details attached.
      ExceptionAutoReportUtil.autoReportEnabled = true
      error("reported")
      val message = MessagePool.getInstance().getFatalErrors().single()
      assertTrue(message.throwable is BackendException)
      assertEquals("reported", message.message)
      assertEquals(listOf("full-stacktrace.txt" to "reported at secret.cs:12"), message.allAttachments.map { it.path to it.displayText })
    }
    finally {
      // Reset in finally so the flag does not leak into other tests.
      ExceptionAutoReportUtil.autoReportEnabled = false
    }
  }

  @Test
  fun `S5 closing the project releases the protocol host and takes its solution from the backend`() {
    val component = IdeHost.onEdt { project.getProtocolComponent<RdClientProtocolComponent>() }
    // A second project keeps its own solution open on the backend after this project closes.
    val other = IdeHost.openProject(java.nio.file.Files.createTempDirectory("other").toFile())
    val otherSolution = IdeHost.onEdt { IdeBackend.getInstance(other).solution }
    assertTrue(component.lifetime.isAlive)
    IdeHost.closeProject(project)
    assertFalse(component.lifetime.isAlive)
    // Once the project is closed it has no protocol host, and the lookup throws
    // IllegalStateException.
    assertFailsWith<IllegalStateException> { project.protocolHost }
    assertNull(IdeBackend.tryGetInstance(project))
    assertEquals(listOf(otherSolution), backend.solutionModel.solutions.values.toList())
  }
}
