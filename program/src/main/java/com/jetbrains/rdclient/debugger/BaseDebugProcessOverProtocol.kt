/*
 * Forwards the debugger's resume, pause and step commands to the remote side by firing a matching
 * action model on the session model's debuggerAction signal. The overrides ignore the suspend
 * context and only send the model. Whatever the remote side does in response takes effect outside
 * this class.
 */
package com.jetbrains.rdclient.debugger

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.ide.model.codeWithMe.DebuggerSessionModelBase
import com.jetbrains.ide.model.codeWithMe.PauseActionModel
import com.jetbrains.ide.model.codeWithMe.ResumeActionModel
import com.jetbrains.ide.model.codeWithMe.StepIntoActionModel
import com.jetbrains.ide.model.codeWithMe.StepOutActionModel
import com.jetbrains.ide.model.codeWithMe.StepOverActionModel

abstract class BaseDebugProcessOverProtocol(
  session : XDebugSession,
  private val sessionModel: DebuggerSessionModelBase
) : XDebugProcess(session) {

  override fun resume() {
    sessionModel.debuggerAction.fire(ResumeActionModel())
  }

  override fun startPausing() {
    sessionModel.debuggerAction.fire(PauseActionModel())
  }

  override fun startStepOver(context: XSuspendContext?) {
    sessionModel.debuggerAction.fire(StepOverActionModel())
  }

  override fun startStepInto(context: XSuspendContext?) {
    sessionModel.debuggerAction.fire(StepIntoActionModel())
  }

  override fun startStepOut(context: XSuspendContext?) {
    sessionModel.debuggerAction.fire(StepOutActionModel())
  }
}
