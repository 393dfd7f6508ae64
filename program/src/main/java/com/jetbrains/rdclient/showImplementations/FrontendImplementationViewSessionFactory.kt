/*
 * Creates implementation-view sessions on the frontend by publishing an
 * ImplementationViewSessionModel to the backend and blocking under a cancellable progress dialog
 * until the backend answers. Both factory methods read the completion item id from the active
 * lookup, build the model, take a lifetime from the shared sequence intersected with the project
 * lifetime, and wrap everything in a FrontendImplementationViewSession. Both then hand off to
 * addSessionOnBackend, which returns the session, or null when the wait is cancelled. Because the
 * lifetime sequence lives in the companion object, starting any new session ends the lifetime of
 * the one before it.
 */
package com.jetbrains.rdclient.showImplementations

import com.intellij.codeInsight.hint.ImplementationViewSession
import com.intellij.codeInsight.hint.ImplementationViewSessionFactory
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rd.util.time.infiniteDuration
import com.jetbrains.rdclient.actions.FrontendDataContextManager
import com.jetbrains.rdclient.completion.tryGetProtocolItem
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ImplementationViewSessionModel
import com.jetbrains.rider.model.showImplementationsModel

class FrontendImplementationViewSessionFactory : ImplementationViewSessionFactory {
    companion object {
        /**
         * Optional popup item index, read from the data context and sent to the backend as the
         * model's index.
         */
        @JvmStatic
        val POPUP_ITEM_KEY = Key.create<Int>("POPUP_ITEM");
        /**
         * Each next() call terminates the previously issued definition, so at most one session
         * lifetime from this factory is alive at a time.
         */
        val lifetimes = SequentialLifetimes(Lifetime.Eternal)
    }

    override fun createSession(dataContext: DataContext, project: Project, isSearchDeep: Boolean, alwaysIncludeSelf: Boolean): ImplementationViewSession? {
        val backend = IdeBackend.getInstance(project)
        val dataContextModel = FrontendDataContextManager.createDataContextModel(dataContext)

        // queries the lookup item
        val lookupItem = LookupManager.getInstance(project).activeLookup?.currentItem
        // Null when no lookup is active or its current item carries no protocol completion item.
        val completionItemId = lookupItem.tryGetProtocolItem()?.completionItem?.id


        // Stays null when the context cannot hold user data or the key was never set.
        val index = if (dataContext is UserDataHolder) POPUP_ITEM_KEY.get(dataContext) else null
        val sessionModel = ImplementationViewSessionModel(dataContextModel, completionItemId, index)
        // The session ends when either a newer session starts or the project closes.
        val lifetime = lifetimes.next().intersect(project.lifetime)
        val session = FrontendImplementationViewSession(
                project,
                backend,
                sessionModel,
                CommonDataKeys.VIRTUAL_FILE.getData(dataContext),
                CommonDataKeys.EDITOR.getData(dataContext),
                lifetime)
        return addSessionOnBackend(backend, project, session, sessionModel, lifetime)
    }

    override fun createSessionForLookupElement(project: Project,
                                               editor: Editor?,
                                               file: VirtualFile?,
                                               lookupItemObject: Any?,
                                               isSearchDeep: Boolean,
                                               alwaysIncludeSelf: Boolean): ImplementationViewSession? {
        // Without an editor no session is created.
        if (editor == null) return null

        val backend = IdeBackend.getInstance(project)
        val lookupItem = LookupManager.getInstance(project).activeLookup?.currentItem
        val completionItemId = lookupItem.tryGetProtocolItem()?.completionItem?.id
        // Only the lookup's completion id is sent; there is no data context model or popup index
        // here.
        val sessionModel = ImplementationViewSessionModel(null, completionItemId, null)
        val lifetime = lifetimes.next().intersect(project.lifetime)
        val session = FrontendImplementationViewSession(
                project,
                backend,
                sessionModel,
                file,
                editor,
                lifetime)
        return addSessionOnBackend(backend, project, session, sessionModel, lifetime)
    }

    private fun addSessionOnBackend(backend: IdeBackend,
                                    project: Project,
                                    session: FrontendImplementationViewSession,
                                    sessionModel: ImplementationViewSessionModel,
                                    lifetime: LifetimeDefinition): ImplementationViewSession? {
        // Setting the model replaces any earlier session on the backend, and the wait below treats
        // a later replacement as a reason to stop.
        backend.solution.showImplementationsModel.session.set(sessionModel)
        val manager = ProgressManager.getInstance()
        // Returns false when the user cancels the dialog, which takes the cleanup branch.
        if(!manager.runProcessWithProgressSynchronously ({
            // Lets protocol messages be pumped under the modal progress dialog, so backend replies
            // can arrive while this thread waits.
            ApplicationManager.getApplication().invokeLater {
                IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
            }
            // Polls with no timeout until the condition holds or the lifetime is terminated.
            SpinWait.spinUntil(lifetime, infiniteDuration) {
                val indicator = manager.progressIndicator
                // Ending the spin on cancellation lets the progress call return and report the
                // cancel.
                if (indicator.isCanceled) return@spinUntil true
                // Stops once another session replaced this one, at least one implementation
                // arrived, or the backend signalled that the search is done.
                backend.solution.showImplementationsModel.session.value != sessionModel
                        || session.implementationElements.isNotEmpty() || sessionModel.searchDone.hasValue
            }
        }, "Loading implementations...", true, project)) {
            // On cancel the backend session is cleared and the lifetime ended, and null means no
            // popup is shown.
            backend.solution.showImplementationsModel.session.set(null)
            lifetime.terminate()
            return null
        }

        // The session may hold only the first results; further elements can still arrive while the
        // lifetime lives.
        return session
    }
}
