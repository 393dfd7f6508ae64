// Stand-in for the IDE host API's operating system facts.
package com.intellij.openapi.util

object SystemInfo {
  @JvmField val isMac: Boolean = System.getProperty("os.name").orEmpty().startsWith("Mac")
  @JvmField val isLinux: Boolean = System.getProperty("os.name").orEmpty().startsWith("Linux")
  @JvmField val isWindows: Boolean = System.getProperty("os.name").orEmpty().startsWith("Windows")
}
