/*
 * Builds one set of protocol models per protocol host and relays backend log entries into the
 * client's logger. Every model field is created from the lifetime and protocol inherited from
 * ProtocolComponent, so all of them share that lifetime. The component adds itself to a shared set
 * later, on the application queue, and turns backend errors into BackendException reports with an
 * optional attachment holding the unmasked text.
 */
package com.jetbrains.rdclient.protocol.components

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.highlighterRegistration.HighlighterRegistrationHostModel
import com.jetbrains.ide.model.loggers.LogEntry
import com.jetbrains.ide.model.loggers.LogEntryType
import com.jetbrains.ide.model.loggers.LoggerModel
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.tooltips.TooltipsModel
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uicontext.UiContextModel
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.ViewableSet
import com.jetbrains.rdclient.protocol.IProtocolHost
import com.jetbrains.rdclient.protocol.ProtocolComponent
import com.jetbrains.rdclient.protocol.routeBackendErrorToMessagePoolIfNeeded
import com.jetbrains.rdclient.util.BackendException
import com.jetbrains.rider.model.ActionsModel
import com.jetbrains.rider.model.AsyncActionsModel
import com.jetbrains.rider.model.ShellModel
import com.jetbrains.rider.model.TestModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class RdClientProtocolComponent(protocolHost: IProtocolHost) : ProtocolComponent(protocolHost) {

    /**
     * Property initializers and init blocks run in textual order, so loggerModel exists before the
     * init block below subscribes to it.
     */
    val actionsModel = ActionsModel.create(lifetime, protocol)
    val asyncActionsModel = AsyncActionsModel.create(lifetime, protocol)
    val popupInteractionModel: PopupInteractionModel = PopupInteractionModel.create(lifetime, protocol)
    val uiInteractionModel: UIAutomationInteractionModel = UIAutomationInteractionModel.create(lifetime, protocol)
    val loggerModel: LoggerModel = LoggerModel.create(lifetime, protocol)
    val uiContextModel: UiContextModel = UiContextModel.create(lifetime, protocol)
    val tooltipModel: TooltipsModel = TooltipsModel.create(lifetime, protocol)
    val highlighterRegistrationHostModel: HighlighterRegistrationHostModel =
        HighlighterRegistrationHostModel.create(lifetime, protocol)
    val testModel: TestModel = TestModel.create(lifetime, protocol)
    val shellModel: ShellModel = ShellModel.create(lifetime, protocol)

    init {
        // The task is queued with invokeLater, so the component shows up in allModelComponents
        // only after the constructor has returned and that task has run.
        application.invokeLater {
            allModelComponents.addUnique(lifetime, this)
        }

        loggerModel.message.advise(lifetime) { message: LogEntry ->
            when (message.severity) {
                // The full message is attached only when it differs from the sanitized one.
                LogEntryType.ERROR -> {
                    val ex = BackendException(message.logMessage)
                    // For example, when both texts are equal the list stays empty and the error is
                    // logged with no attachment; when they differ, exactly one attachment is
                    // built.
                    val attachments =
                        if (message.logMessage != message.logMessageWithSensitiveData)
                            listOf(Attachment("full-stacktrace.txt", message.logMessageWithSensitiveData).apply { isIncluded = true })
                        else emptyList()
                    // The exception carries only the sanitized text. The suspend block below
                    // starts on the calling thread and runs until it first suspends, and
                    // getOrThrow rethrows any failure from the point where it resumes.
                    logger.error(ex.message, ex, *attachments.toTypedArray())
                    // With auto-report on, the error also goes to the IDE's error reporter.
                    suspend { routeBackendErrorToMessagePoolIfNeeded(ex, message.logMessage, attachments.toTypedArray()) }
                        .startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
                }
                LogEntryType.WARN -> {
                    logger.warn(message.logMessage)
                }
                LogEntryType.INFO -> {
                    logger.info(message.logMessage)
                }
                LogEntryType.VERBOSE -> {
                    logger.debug(message.logMessage)
                }
                LogEntryType.TRACE -> {
                    logger.trace(message.logMessage)
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, so entries from all connections land in one category.
         */
        internal val logger = Logger.getInstance("Projected Logger")
        val allModelComponents: ViewableSet<RdClientProtocolComponent> = ViewableSet()
    }
}
