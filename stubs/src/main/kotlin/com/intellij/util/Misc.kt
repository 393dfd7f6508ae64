// Stand-in for the IDE host API's small value types: only the members the project calls.
package com.intellij.util

enum class ThreeState { YES, NO, UNSURE }
