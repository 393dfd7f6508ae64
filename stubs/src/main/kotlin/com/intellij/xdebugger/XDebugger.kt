// Stand-in for the IDE host's debugger API: a process driven by a session, values shown through a
// presentation rendered into a text renderer, and source positions in files.
package com.intellij.xdebugger

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XSuspendContext

interface XDebugSession

abstract class XDebugProcess(val session: XDebugSession) {
  open fun resume() {}
  open fun startPausing() {}
  open fun startStepOver(context: XSuspendContext?) {}
  open fun startStepInto(context: XSuspendContext?) {}
  open fun startStepOut(context: XSuspendContext?) {}
}

/** A place in [file]; [line] is 0-based. */
class XSourcePosition(val file: VirtualFile, val line: Int, val offset: Int)

class XDebuggerUtil {
  fun createPositionByOffset(file: VirtualFile?, offset: Int): XSourcePosition? {
    val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
    return XSourcePosition(file, document.getLineNumber(offset), offset)
  }

  fun createPosition(file: VirtualFile?, line: Int): XSourcePosition? {
    val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
    return XSourcePosition(file, line, document.getLineStartOffset(line))
  }

  companion object {
    private val instance = XDebuggerUtil()
    @JvmStatic fun getInstance() = instance
  }
}
