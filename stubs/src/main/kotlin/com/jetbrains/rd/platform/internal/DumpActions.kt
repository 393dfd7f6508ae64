// Stand-in for the platform layer's internal diagnostic actions: a dump and a text diff are recorded
// (and logged) instead of being shown, so a test can read them.
package com.jetbrains.rd.platform.internal

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.io.StringWriter
import java.io.Writer

abstract class DumpAction(name: String) : AnAction(name) {
  protected fun dump(project: Project, write: (Writer) -> Unit) {
    val writer = StringWriter()
    write(writer)
    lastDump = writer.toString()
    logger.info("Dump for $project:\n$lastDump")
  }

  companion object {
    private val logger = Logger.getInstance(DumpAction::class.java)
    /** The text of the last dump. */
    @Volatile var lastDump: String? = null
  }
}

data class TextDiffPresentationData(val title: String, val text: String)

class ShownTextDiff(val project: Project?, val title: String, val contents: List<TextDiffPresentationData>)

object RdInternalShowTextDiffManager {
  @Volatile var lastDiff: ShownTextDiff? = null

  fun showDiff(project: Project?, title: String, vararg contents: TextDiffPresentationData) {
    lastDiff = ShownTextDiff(project, title, contents.toList())
  }
}
