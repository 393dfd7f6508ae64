// Stand-in for the IDE host API's numeric range of a setting: a default within min..max.
package com.intellij.ide.ui

class UINumericRange(@JvmField val initial: Int, @JvmField val min: Int, @JvmField val max: Int)
