package example

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.idea.IdeHost
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.platform.testFramework.core.FileComparisonFailedError
import com.intellij.testFramework.TestModeFlags
import com.jetbrains.rdclient.completion.FrontendCompletionHost
import com.jetbrains.rdclient.daemon.util.getFrontendDump
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.testFramework.executeWithGold
import com.jetbrains.rdclient.testFramework.getGoldFileSystemDependentSuffix
import com.jetbrains.rdclient.testFramework.scriptingApi.dumpProjectViewPane
import com.jetbrains.rdclient.testFramework.scriptingApi.enableProjectView
import com.jetbrains.rdclient.testFramework.typeWithLatency
import com.jetbrains.rdclient.testFramework.waitLookupItems
import com.jetbrains.rdclient.testFramework.withAutopopup
import com.jetbrains.rider.model.CompletionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlin.test.assertFailsWith

/** The test framework for test authors (F1-F5) through the example's start. */
class TestFrameworkTest : StartTestBase() {
  /**
   * waitLookupItems is called on this EditorImpl view of editorA.
   */
  private val editor get() = editorA as EditorImpl
  /**
   * Read on the UI thread on each use; it is the id under which the backend keeps its own copy of
   * a.txt.
   */
  private val docA get() = onEdt { editorA.getTextControlId()!!.documentId }

  private fun insert(text: String) = onEdt { WriteCommandAction.runWriteCommandAction(project) { editorA.document.insertString(0, text) } }

  private fun activeLookup() = onEdt { LookupManager.getActiveLookup(editorA) }

  @Test
  fun `F1 gold files with copy and update scripts, normalised comparison, OS gold first`() {
    // The apostrophe puts a quote character in every path the generated scripts get; the exit code
    // checked below shows the copy script still runs with it.
    val dir = Files.createTempDirectory("o'gold").toFile()
    val gold = File(dir, "dump.gold")
    insert("x/y\n")
    // Each call prints editorA's frontend dump and compares it with the gold file next to
    // dump.txt.
    val dump = { onEdt { executeWithGold(File(dir, "dump.txt")) { it.print(getFrontendDump(editorA, true)) } } }
    // With no gold yet, the failure message names both the expected dump.gold and the dump.tmp
    // file that was written.
    val missing = assertFailsWith<AssertionError> { dump() }.message!!
    assertTrue(missing.contains(gold.absolutePath) && missing.contains(File(dir, "dump.tmp").absolutePath))
    assertEquals(0, ProcessBuilder("sh", File(dir, "dump.tmp.copyToGold.sh").path).start().waitFor())
    val copied = gold.readText()
    assertTrue(copied.startsWith("x/y\nline 1\n"))
    // "x/y\n" becomes "x\y\r\n" on disk; the dump that follows still passes, so line endings and
    // slashes are normalised before comparing.
    gold.writeText(copied.replace("\n", "\r\n").replace("/", "\\"))
    dump()

    insert("z")
    // Inserting "z" makes the actual text differ; the error's expected side is the normalised gold
    // (copied), not the CRLF text on disk.
    val changed = assertFailsWith<FileComparisonFailedError> { dump() }
    assertEquals(copied to "z$copied", changed.expected to changed.actual)
    assertTrue(File(dir, "dump.tmp.updateGold.sh").exists())

    // dump.gold still holds the old text, so this passing shows that the OS-suffixed gold is read
    // before the plain one.
    File(dir, "dump${getGoldFileSystemDependentSuffix()}.gold").writeText("z$copied")
    dump()
  }

  @Test
  fun `F2 typeWithLatency types through the typed-handler chain`() {
    onEdt { editorA.caretModel.moveToOffset(0); editorA.typeWithLatency("ab", Duration.ofMillis(5)) }
    // The backend saw both chars, in the order they were typed.
    assertEquals(listOf('a', 'b'), backend.typing.readonlyTyped.map { it.char })
    assertEquals("abline 1" to 2, onEdt { editorA.document.text.take(8) to editorA.caretModel.offset })
    // The backend's copy catches up later than the local document, hence the wait.
    waitUntil { backend.documentText(docA)!!.startsWith("abline 1") }
  }

  @Test
  fun `F3 waitLookupItems waits for the backend's items, else hides the lookup and fails with its dump`() {
    // Not an auto-popup session, so its first items show the lookup without the unit-test
    // auto-popup switch.
    onEdt { FrontendCompletionHost.getInstance(project).startSession(editorA.getTextControlId()!!, CompletionType.BASIC, 1, false) }
    // The priorities 7 and 3 make foo the item that is selected first.
    backend.typing.sendItems(CompletionItem(1, "foo", priority = 7), CompletionItem(2, "bar", priority = 3))
    backend.typing.completeSession()
    onEdt { editor.waitLookupItems(arrayOf("foo", "bar")) }

    // "baz" never comes, so the wait times out after 200 ms.
    val message = assertFailsWith<AssertionError> { onEdt { editor.waitLookupItems(arrayOf("baz"), timeout = Duration.ofMillis(200)) } }.message!!
    assertTrue(message, message.contains("Missing items in lookup: [baz]") && message.contains("prefix: ''"))
    // The message holds the selected item and one line per item with its backend priority.
    assertTrue(message, Regex("selected: '.*foo.*'").containsMatchIn(message))
    assertTrue(message, Regex("foo\t.*R#priority=7\n").containsMatchIn(message) && Regex("bar\t.*R#priority=3\n").containsMatchIn(message))
    // The failed wait leaves no lookup shown.
    assertNull(activeLookup())
  }

  @Test
  fun `F4 withAutopopup lets typing pop up the backend's lookup, restoring the setting and flag even when the block throws`() {
    val c = openXyz("\n")
    // Types into c.xyz, lets the backend answer with the single item foo, then waits until that
    // answer has arrived.
    fun typeAndAnswer(text: String) {
      onEdt { (c as EditorImpl).type(text) }
      backend.typing.sendItems(CompletionItem(1, "foo"))
      backend.typing.completeSession()
      waitForBackend()
    }
    typeAndAnswer("f")
    // Runs the queued UI events, so a lookup that was going to show would show before the null
    // check.
    IdeHost.dispatchPendingEvents()
    assertNull(onEdt { LookupManager.getActiveLookup(c) })
    // Ends the first session, so the next typing starts a fresh one.
    backend.typing.endSession()
    waitForBackend()
    withAutopopup {
      typeAndAnswer("o")
      waitUntil { onEdt { LookupManager.getActiveLookup(c) } != null }
    }
    val settings = CodeInsightSettings.getInstance()
    // Pairs the select-by-chars setting with the test auto-popup flag.
    fun on() = settings.SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS to TestModeFlags.`is`(CompletionAutoPopupHandler.ourTestingAutopopup)
    assertEquals(true to true, withAutopopup { on() })
    // The block's exception passes through withAutopopup.
    assertFailsWith<IllegalStateException> { withAutopopup { error("fails") } }
    // Both values are back to false even though the block threw.
    assertEquals(false to false, on())
  }

  @Test
  fun `F5 the project view dump lists the project's files, leaving out the data folder`() {
    // The data folder and its c.txt must not appear in the dump.
    File(project.basePath, "data").apply { mkdir() }.resolve("c.txt").writeText("c")
    val dump = onEdt { enableProjectView(project); dumpProjectViewPane(project) }
    // Each line is stripped of the tree's padding and markers; the dump itself is the assertion
    // message.
    assertEquals(dump, listOf(File(project.basePath!!).name, "a.txt", "b.txt", "c.xyz"), dump.lines().map { it.trim(' ', '-', '+') }.filter { it.isNotEmpty() })
  }
}
