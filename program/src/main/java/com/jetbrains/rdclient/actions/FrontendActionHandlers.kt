/*
 * Relays IntelliJ action updates and executions to a backend through its actions model.
 * Asynchronous updates first fill the presentation from a per-place cache of the last backend
 * result. Concurrent equal requests are merged into one backend call, and its answer is applied to
 * every waiting presentation. Closing a popup at a transparent place clears that place's cache and
 * pending requests. Synchronous updates block on the backend and return only the enabled flag.
 * Each execution runs a session under sequential lifetimes: it publishes the request, waits for
 * the backend handshake, fires it, then runs the frontend part.
 */
package com.jetbrains.rdclient.actions

import com.intellij.execution.Executor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionPopupMenuListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.protocol.pumpProtocolQueue
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.setValue
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.EdtAffinityValidator
import com.jetbrains.rdclient.util.idea.LifetimedProjectService
import com.jetbrains.rdclient.util.idea.putUserData
import com.jetbrains.rider.model.ActionExecuteRequest
import com.jetbrains.rider.model.ActionExecuteSyncHandshake
import com.jetbrains.rider.model.ActionUpdateRequest
import com.jetbrains.rider.model.PresentationModel
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException

/**
 * A project service whose init registers the popup listener with the project as parent, so the
 * listener is removed together with the project.
 */
open class FrontendActionHandlers(project: Project) : LifetimedProjectService(project) {
    /**
     * defineNext terminates the previously defined lifetime before creating the next, so starting
     * an execution ends any session still running from an earlier execute call.
     */
    protected val actionExecutionLifetimes = SequentialLifetimes(componentLifetime)

    companion object {
        val LOG = Logger.getInstance(FrontendActionHandlers::class.java)

        fun getInstance(project: Project): FrontendActionHandlers = project.getService(FrontendActionHandlers::class.java)
    }

    // Map: `place` -> (`ActionId` -> `Presentation`)
    protected val place2actionIdWithLastPresentation by EdtAffinityValidator<MutableMap<String, MutableMap<String, PresentationModel>>>(HashMap())
    /**
     * Keyed by the whole request, so updates with equal place, data context model, action id and
     * transparency flag share one set of presentations waiting for a single backend answer.
     */
    protected val pendingUpdates by EdtAffinityValidator<MutableMap<ActionUpdateRequest, MutableSet<Presentation>>>(HashMap())

    // call transparent update for the main menu and all actions in popup
    protected open fun isTransparentUpdate(place: String): Boolean = place == ActionPlaces.MAIN_MENU || ActionPlaces.isPopupPlace(place)

    // whether results are also cached under the action group popup place
    protected open fun shouldCachePopup(place: String): Boolean = false

    /**
     * Clears state when a popup closes, so the next opening of that place does not start from
     * stale presentations. A backend answer arriving after the clear finds no pending entry and
     * changes nothing.
     */
    class MyActionPopupMenuListener(val project: Project) : ActionPopupMenuListener {
        override fun actionPopupMenuReleased(menu: ActionPopupMenu) {
            ApplicationManager.getApplication().assertIsDispatchThread()
            val place = menu.place
            val handlers = getInstance(project)
            if (!handlers.isTransparentUpdate(place)) return

            if (LOG.isTraceEnabled) LOG.trace("Clearing the cache and cancelling pending actions for transparent place('$place').")
            handlers.place2actionIdWithLastPresentation[place] = mutableMapOf()

            // removeIf on the entries view removes the matching requests from the map itself.
            handlers.pendingUpdates.entries.apply {
                removeIf { (request, _) -> request.place == place }
            }
        }
    }


    init {
        ActionManagerEx.getInstanceEx().addActionPopupMenuListener(MyActionPopupMenuListener(project), project)
    }


    /**
     * Enabled is always copied. Visibility is copied only for non-transparent places. A null
     * description or text leaves the previous value in place, so cached and fresh models can be
     * layered.
     */
    private fun applyPresentationModel(presentation: Presentation, backendPresentation: PresentationModel, place: String) {
        presentation.isEnabled = backendPresentation.isEnabled
        if (!isTransparentUpdate(place)) {
            presentation.isVisible = backendPresentation.isVisible
        }
        if (backendPresentation.description != null) presentation.description = backendPresentation.description

        backendPresentation.text?.let {
            presentation.text = Executor.shortenNameIfNeeded(it)
        }
    }

    /**
     * Applies any cached model at once, then registers the presentation as waiting. A backend
     * request is sent only when it is the first presentation waiting for an equal request. The
     * answer is applied later by applyUpdateResult.
     */
    open fun updatePresentation(backend: IdeBackend, frontendActionId: String, actionEvent: AnActionEvent) {
        ApplicationManager.getApplication().assertIsDispatchThread()
        val presentation = actionEvent.presentation
        val place: String = getNormalizedPlace(actionEvent)

        // Returns before any cache lookup or backend request, so Mac main menu items stay enabled
        // and visible regardless of backend state.
        if (place == ActionPlaces.MAIN_MENU && SystemInfo.isMac) {
            //main menu on Mac is not updated from the backend, just switched on
            presentation.isEnabled = true
            presentation.isVisible = true
            return
        }

        val backendActionId = backend.getBackendActionId(frontendActionId)
        if (LOG.isTraceEnabled) LOG.trace("Starting async update of action $backendActionId place $place.")

        val transparentUpdate = isTransparentUpdate(place)
        val modelDataContext = FrontendDataContextManager.createDataContextModel(actionEvent.dataContext)
        val req = ActionUpdateRequest(place, modelDataContext, backendActionId, transparentUpdate)

        val lastPresentations = place2actionIdWithLastPresentation.getOrPut(place) { mutableMapOf() }

        val lastPresentationModel = lastPresentations[backendActionId]
        // Gives the presentation the last known backend state immediately, so it does not look
        // empty while the asynchronous request is in flight.
        if (lastPresentationModel != null) applyPresentationModel(presentation, lastPresentationModel, place)

        val pendingPresentations = pendingUpdates.getOrPut(req) { HashSet() }

        // Example: the first call for a request finds an empty set, adds its presentation and
        // sends. A second equal call before the answer finds one element, adds its own and
        // returns. The single answer then updates both.
        val isAlreadyRequested = pendingPresentations.isNotEmpty()
        pendingPresentations.add(presentation)
        if (isAlreadyRequested) {
            if (LOG.isTraceEnabled) LOG.trace("WARNING: starting async update of action $backendActionId place $place before previous update is finished. Skip it.")
            return
        }

        val backendActions = backend.actionsModel
        val startTimeNs = System.nanoTime()

        req.let {
            // adviseOnce runs the handler for one result only. If componentLifetime ends first,
            // the handler never runs and the pending entry is left in the map.
            backendActions.update.start(it).result.adviseOnce(componentLifetime) {result ->
                applyUpdateResult(frontendActionId, it, result, startTimeNs)
            }
        }
    }

    /**
     * Removes the pending entry before unwrapping, so the next update for this request sends a new
     * call even when this result is unusable. The model is stored under the place before it is
     * applied to the waiting presentations.
     */
    protected open fun applyUpdateResult(frontendActionId: String, req: ActionUpdateRequest, result: RdTaskResult<PresentationModel>, startTimeNs: Long) {
        val place: String = req.place
        val backendId = req.actionId
        try {
            val presentations = pendingUpdates.remove(req)
            // unwrap returns the value of a successful result and throws otherwise. A null model,
            // or an entry already cleared by the popup listener, takes the skip branch.
            val presentationModel = result.unwrap()
            if (presentations != null && presentationModel != null) {
                if (LOG.isTraceEnabled) with(presentationModel) {
                    // Elapsed nanoseconds converted to milliseconds, e.g. 2,500,000 ns gives 2.5.
                    val time = (System.nanoTime() - startTimeNs) / 1e6
                    LOG.trace("Received update for action $backendId place $place, took $time ms. (enabled=$isEnabled, visible=$isVisible, hasDescription=${description != null})")
                }

                //fill cache for this place
                place2actionIdWithLastPresentation.getOrPut(place) { mutableMapOf() }.also {
                    it[backendId] = presentationModel
                }

                // False by default. When overridden, the same model is also stored under the group
                // popup place, so a popup opened from this place starts with this state cached.
                if (shouldCachePopup(place)) {
                    val popupPlace = ActionPlaces.getActionGroupPopupPlace(place)

                    place2actionIdWithLastPresentation.getOrPut(popupPlace) { mutableMapOf() }.also {
                        it[backendId] = presentationModel
                    }
                }

                for (presentation in presentations) {
                    applyPresentationModel(presentation, presentationModel, place)
                }
            } else {
                if (LOG.isTraceEnabled) LOG.trace("Received cancelled update for action $backendId place $place. Skip it.")
            }
        } catch (e: CancellationException) {
            // cancelled results are ignored
        }
    }


    /**
     * Blocks until the backend answers, always as a transparent request, and neither reads nor
     * writes the cache or any presentation. Cancellation exceptions propagate to the caller. Any
     * other failure is logged and, like a null answer, yields false.
     */
    fun update(backend: IdeBackend, frontendActionId: String, e: AnActionEvent): Boolean {
        ApplicationManager.getApplication().assertIsDispatchThread()
        val backendActionId = backend.getBackendActionId(frontendActionId)
        val modelDataContext = FrontendDataContextManager.createDataContextModel(e.dataContext)
        val backendActions = backend.actionsModel
        val place = getNormalizedPlace(e)
        val request = ActionUpdateRequest(place, modelDataContext, backendActionId, true)

        if (LOG.isTraceEnabled) LOG.trace("Start sync update for action $backendActionId place $place.")

        val start = System.nanoTime()
        val result: Boolean = try {
            (backendActions.update.sync(request))?.isEnabled
        } catch (ex: ProcessCanceledException) {
            throw ex
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            LOG.error(ex)
            null
        } ?: false
        if (LOG.isTraceEnabled) LOG.trace("End sync update for action $backendActionId place $place," +
                " took ${(System.nanoTime() - start) / 1e6} ms. (enabled=$result)")
        return  result
    }

    /**
     * The session runs inside the newly defined lifetime. Its frontend part pumps the protocol
     * queue for as long as the handshake lifetime lives.
     */
    fun execute(backend: IdeBackend, frontendActionId: String, dataContext: DataContext) {
        actionExecutionLifetimes.defineNext { def, _ ->
            createActionExecutionSession(
                backend, frontendActionId, dataContext,
                { handshakeLifetime ->
                    (backend.protocol.scheduler.asRdDispatcher).pumpProtocolQueue(handshakeLifetime)
                }, null
            ).run(def)
        }
    }


    /**
     * The default lookup uses only the frontend id.
     */
    protected open fun findAction(backendId: String, frontendId: String): AnAction? = ActionManager.getInstance().getAction(frontendId)

    /**
     * A factory hook, so subclasses can supply a session with their own lifecycle hooks.
     */
    protected open fun createActionExecutionSession(backend: IdeBackend, frontendActionId: String, dataContext: DataContext, intelliJActionPartDelegate: (Lifetime) -> Unit, onSessionTerminate: (()-> Unit)?): ActionExecutionSession {
        return ActionExecutionSession(backend, frontendActionId, dataContext, intelliJActionPartDelegate, onSessionTerminate)
    }

    open class ActionExecutionSession(
        protected val backend: IdeBackend,
        protected val frontendId: String,
        protected val dataContext: DataContext,
        protected val intelliJActionPartDelegate: (Lifetime) -> Unit,
        protected val onSessionTerminate: (()-> Unit)?
    ) {
        /**
         * Assigned at the start of run's lifetime setup. Hooks that read it must not be called
         * before run.
         */
        protected lateinit var topLevelExecutionLifetimeDef: LifetimeDefinition

        /**
         * Hook before prepare handshake(from client to backend) started
         */
        protected open fun beforePrepareRequirements(topLevelExecutionLifetime: Lifetime) { }
        /**
         * Hook after prepare handshake(from client to backend) finished
         * @return false if next steps are aborted
         */
        protected open fun afterPrepareRequirements(handshakeLifetime: Lifetime, handshake: ActionExecuteSyncHandshake) : Boolean {
            return true
        }

        protected open fun onActiveExecution(backendActionId: String, executionLifetime: Lifetime) {}

        /**
         * Steps in order: hook, logging bracket, termination callback, watching for a competing
         * request, publishing the request, handling the handshake, clearing the published request
         * on end, and the active-execution hook.
         */
        fun run(executionLifetimeDefinition: LifetimeDefinition) {
            val modelDataContext = FrontendDataContextManager.createDataContextModel(dataContext)
            val backendId = backend.getBackendActionId(frontendId)
            val request = ActionExecuteRequest(modelDataContext, backendId)
            val editorImpl = dataContext.getData(CommonDataKeys.EDITOR) as? EditorImpl
            val backendActions = backend.actionsModel
            topLevelExecutionLifetimeDef = executionLifetimeDefinition
            topLevelExecutionLifetimeDef.lifetime.run {
                beforePrepareRequirements(this)

                // Logs begin now and end when the session lifetime terminates.
                bracket(
                    { LOG.info(">> Begin backend '$backendId' action session") },
                    { LOG.info("<< End backend '$backendId' action session") }
                )

                if (onSessionTerminate != null) onTermination(onSessionTerminate)

                // Any other request replacing this one as the current execution, including null,
                // ends this session.
                backendActions.execute.change.advise(this) { newRequest: ActionExecuteRequest? ->
                    if (newRequest != request) {
                        topLevelExecutionLifetimeDef.terminate(true)
                    }
                }

                // Publishes this request as the current execution, scoped to the session lifetime.
                backendActions.execute.setValue(this, request)

                // Runs once for each non-null handshake, with a lifetime that ends when the
                // handshake value changes or the session ends.
                request.handshake.viewNotNull(this) { handshakeLifetime, handshake: ActionExecuteSyncHandshake ->
                    if (LOG.isTraceEnabled) {
                        handshakeLifetime.bracket(
                            { LOG.trace(">> Begin backend '$backendId' action handshake") },
                            { LOG.trace("<< End backend '$backendId' action handshake") }
                        )
                    }

                    // A hook returning false aborts this handshake: the result is not fired and
                    // the frontend part does not run.
                    if (!afterPrepareRequirements(handshakeLifetime, handshake)) return@viewNotNull
                    handshake.result.fire(Unit)

                    if (editorImpl != null) {
                        // Caret position keeping is disabled only for the duration of the
                        // handshake lifetime.
                        editorImpl.putUserData(handshakeLifetime, EditorImpl.DISABLE_CARET_POSITION_KEEPING, true)
                    }

                    val application = ApplicationManager.getApplication()

                    if (application.isUnitTestMode) {
                        LOG.info("Start waiting action execution with id '" + backend.getBackendActionId(frontendId) + "'.")
                    }

                    intelliJActionPartDelegate(handshakeLifetime)
                }

                // On session end, clears the published execution so the backend sees no active
                // request.
                onTerminationIfAlive {
                    if (backendActions.execute.value != null) {
                        backendActions.execute.value = null
                    }
                }
                // Receives the definition rather than the lifetime, so an override can end the
                // session itself.
                onActiveExecution(backendId, executionLifetimeDefinition)
            }
        }
    }

    /**
     * Maps an empty place to UNKNOWN, so cache keys and backend requests always carry a named
     * place.
     */
    private fun getNormalizedPlace(e: AnActionEvent): String {
        return e.place.ifEmpty { ActionPlaces.UNKNOWN }
    }
}
