/*
 * Declares a fixed set of trace scenarios as singleton objects. Each one passes one or more
 * strings to the LogTraceScenario constructor. Most strings use the IntelliJ "#" plus class or
 * package logger form. Like any Kotlin object, each scenario is created once, on first access.
 */
package com.jetbrains.rdclient.diagnostics

object RdLogTraceScenarios {
  object Protocol: LogTraceScenario("protocol")
  /**
   * synchronizeToLogger checks whether this object is among the enabled scenarios, and that
   * decides whether the IdeaWin32 trace flag is turned on or off.
   */
  object IdeaIO: LogTraceScenario("#com.intellij.openapi.util.io.win32.IdeaWin32")
  object AltEnter: LogTraceScenario("#com.jetbrains.rdclient.services.popups.FrontendIntentionMenuContributor")
  /**
   * Its second string is also passed by Documents and Editors, so these scenarios overlap.
   */
  object Completion: LogTraceScenario("#com.jetbrains.rdclient.completion", "#com.jetbrains.rdclient.document")
  object Documents: LogTraceScenario("#com.jetbrains.rdclient.document")
  object Editors: LogTraceScenario("#com.jetbrains.rdclient.document", "#com.jetbrains.rdclient.editors", "#com.jetbrains.rdclient.editorActions", "#com.jetbrains.rdclient.template")
  object Commands: LogTraceScenario("#com.intellij.openapi.command.impl")
  object ActionsAndPopups: LogTraceScenario("#com.jetbrains.rdclient.actions", "#com.jetbrains.rdclient.services.UiContextManager")
  object Daemon: LogTraceScenario("#com.jetbrains.rdclient.daemon")
  object BeControls: LogTraceScenario("#com.jetbrains.rdclient.ui")
  object ParameterInfo: LogTraceScenario("#com.jetbrains.rdclient.parameterInfo")
  object TrafficLightIcon: LogTraceScenario("#com.jetbrains.rdclient.daemon.FrontendTrafficLightRenderer", "#com.jetbrains.rdclient.daemon.components.FrontendErrorStripeUpdateManager")
  /**
   * This is the only scenario that mixes "#"-prefixed names with dotted names that have no prefix.
   */
  object TypeHierarchy: LogTraceScenario(
    "#com.jetbrains.rider.ideaInterop.vfs",
    "JetBrains.ProjectModel.Impl",
    "JetBrains.ReSharper.Feature.Services.Actions",
    "JetBrains.ReSharper.Features.Inspections.Hierarchies.TypeHierarchy",
    "JetBrains.ReSharper.Host.Features.Documents",
    "JetBrains.ReSharper.Host.Features.FileSystem",
    "JetBrains.ReSharper.Host.Features.TextControls",
    "JetBrains.ReSharper.Host.Features.TypeHierarchy",
    "JetBrains.ReSharper.Psi.Caches",
    "JetBrains.ReSharper.Psi.Files",
    "JetBrains.Rider.Test.Framework.Core.Documents"
  )
}
