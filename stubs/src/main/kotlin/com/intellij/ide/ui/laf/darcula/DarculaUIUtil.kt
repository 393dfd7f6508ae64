// Stand-in for the IDE host API's look-and-feel outline kinds (the `JComponent.outline` property).
package com.intellij.ide.ui.laf.darcula

object DarculaUIUtil {
  enum class Outline { error, warning }
}
