// Stand-in for the IDE host's native file access on Windows: only its trace switch.
package com.intellij.openapi.util.io.win32

class IdeaWin32 {
  companion object {
    @JvmField val TRACE_ENABLED: Boolean = false
  }
}
