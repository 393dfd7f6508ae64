// Stand-in for the IDE host API's settings page ordering.
package com.intellij.psi.codeStyle

enum class DisplayPriority { GENERAL_SETTINGS, FONT_SETTINGS, COMMON_SETTINGS, CODE_SETTINGS, KEY_LANGUAGE_SETTINGS, LANGUAGE_SETTINGS, OTHER_SETTINGS }

interface DisplayPrioritySortable {
  fun getPriority(): DisplayPriority
}
