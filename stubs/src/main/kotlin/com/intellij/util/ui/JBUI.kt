// Stand-in for the IDE host's UI scaling: the user scale is 1.
package com.intellij.util.ui

object JBUI {
  @JvmStatic fun scale(value: Int) = value
}
