/*
 * Turns a protocol source position back into an IDE source position, resolving its file URL
 * through the virtual file manager.
 */
package com.jetbrains.rdclient.debugger

import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.ide.model.codeWithMe.SourcePositionBase

fun SourcePositionBase.fromModel(): XSourcePosition? {
  val debuggerUtil = XDebuggerUtil.getInstance()
  val file = VirtualFileManager.getInstance().findFileByUrl(filename)
  // A zero offset means the line is used instead.
  return if (offset != 0) debuggerUtil.createPositionByOffset(file, offset) else debuggerUtil.createPosition(file, line)
}
