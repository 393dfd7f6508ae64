// Stand-in for the IDE host API's handlers with a title.
package com.intellij.ide

interface TitledHandler {
  fun getActionTitle(): String
}
