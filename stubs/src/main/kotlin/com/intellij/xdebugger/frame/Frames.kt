// Stand-in for the IDE host's debugger frames: only the members the project calls.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import javax.swing.Icon

abstract class XSuspendContext

interface XValueNode {
  fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean)
}
