// Stand-in for the platform's backend-UI DSL annotation that gives an enum value its shown text.
package com.jetbrains.rd.platform.ui.bedsl.dsl.util

annotation class Description(val description: String)
