/*
 * Supplies the extension point for trace scenario holders, a balloon notification group, a loader
 * that forces scenario objects into existence, and a list of logger models taken from the current
 * model components.
 */
package com.jetbrains.rdclient.diagnostics

import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.loggers.LoggerModel
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent

val HOLDER_EP_NAME: ExtensionPointName<Any> = ExtensionPointName.create("com.intellij.rdclient.traceScenarioHolder")
internal val GROUP = NotificationGroup("TraceScenariosEnabledNotification", NotificationDisplayType.BALLOON, false)

/**
 * Reading objectInstance initializes each holder object and its nested objects, so any
 * LogTraceScenario among them runs its init and joins the registry; the mapped results are
 * discarded.
 */
fun loadTraceScenarioHolders() {
    // To load all scenarios into memory
    HOLDER_EP_NAME.extensions.forEach { it::class.objectInstance; it::class.nestedClasses.map { nested -> nested.objectInstance } }
}

/**
 * Gives one logger model per model component currently in the collection.
 */
fun allLoggerModels(): List<LoggerModel> = RdClientProtocolComponent.allModelComponents.map { it.loggerModel }
