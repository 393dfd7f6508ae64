/*
 * Picks the rename handler for a data context: priority extension handlers win first, whatever the
 * call policy says. Otherwise the ActionCallPolicy strategy for "Rename" decides whether to
 * consult the backend handler, the platform registry's own handlers, or both, and in which order.
 * hasAvailableHandler answers only yes or no from the same sources, without the backend update
 * round trip that getRenameHandler makes for BackendFirst.
 */
package com.jetbrains.rdclient.refactorings.ideaInterop

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.refactoring.rename.RenameHandlerRegistry
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.actions.BackendFirst
import com.jetbrains.rdclient.actions.BackendOnly
import com.jetbrains.rdclient.actions.FrontendFirst
import com.jetbrains.rdclient.actions.FrontendOnly
import com.jetbrains.rdclient.actions.base.backendUpdate
import com.jetbrains.rdclient.actions.impl.BackendRenameHandler

class FrontendRenameHandlerRegistry : RenameHandlerRegistry() {
    companion object {
        /**
         * The first handler here whose isRenaming returns true is used before any call-policy
         * logic runs.
         */
        private val EP_NAME = ExtensionPointName.create<RenameHandler>("com.intellij.rdclient.priorityRenameHandler")
    }

    private val backendHandler = BackendRenameHandler()

    override fun hasAvailableHandler(dataContext: DataContext): Boolean {
        if (EP_NAME.extensionList.any { it.isRenaming(dataContext) }) {
            return true
        }

        val callStrategy = ActionCallPolicy.getInstance()
            .getActionCallStrategy(dataContext, "Rename")

        // True if any side the strategy involves can handle the context. Availability on the
        // backend is only checked locally here.
        return (callStrategy.isBackendInvolved && backendHandler.isAvailableOnDataContext(dataContext))
                || (callStrategy.isFrontendInvolved && super.hasAvailableHandler(dataContext))
    }

    override fun getRenameHandler(dataContext: DataContext): RenameHandler? {
        val handler = EP_NAME.extensionList.find { it.isRenaming(dataContext) }
        if (handler != null) {
            return handler
        }

        val callStrategy = ActionCallPolicy.getInstance()
            .getActionCallStrategy(dataContext, "Rename")
        return when (callStrategy) {
            is BackendOnly -> if (backendHandler.isAvailableOnDataContext(dataContext)) backendHandler else null
            is BackendFirst -> {
                // The event is built only so that backendUpdate can ask the backend whether Rename
                // is enabled for this context.
                val actionEvent = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, dataContext)
                val updateResultResponse = backendUpdate(callStrategy.backend, IdeActions.ACTION_RENAME, actionEvent)
                // If the backend declines, the platform handlers are used, and they may also yield
                // null.
                if (updateResultResponse) backendHandler else super.getRenameHandler(dataContext)
            }

            is FrontendFirst -> {
                // The backend handler is the fallback only when no frontend handler matches and
                // the backend reports availability.
                super.getRenameHandler(dataContext) ?: if (backendHandler.isAvailableOnDataContext(dataContext)) backendHandler else null
            }

            is FrontendOnly -> super.getRenameHandler(dataContext)
        }
    }

}
