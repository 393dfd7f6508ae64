// Stand-in for the platform layer's helpers: members the project calls.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

val application: Application get() = ApplicationManager.getApplication()

@JvmName("applicationInstance")
fun getApplication(): Application = application

fun Logger.traceBracket(lifetime: Lifetime, start: String, end: String) =
  lifetime.bracket({ if (isTraceEnabled) trace(start) }, { if (isTraceEnabled) trace(end) })

fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) =
  lifetime.bracket({ if (isDebugEnabled) debug(start) }, { if (isDebugEnabled) debug(end) })

fun com.intellij.openapi.actionSystem.DataContext.getProject(): com.intellij.openapi.project.Project? =
  com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.getData(this)
