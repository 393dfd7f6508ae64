package com.jetbrains.rdclient.services

import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.actions.BackendFirst
import com.jetbrains.rdclient.actions.FrontendOnly
import com.jetbrains.rdclient.actions.ActionsOverrider
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.asyncActions
import com.jetbrains.rdclient.completion.AutoPopupBackendSupportPolicy
import com.jetbrains.rdclient.completion.AutoPopupFrontendSupportPolicy
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editorActions.FrontendTypedHandler
import com.jetbrains.rdclient.document.findFile
import com.jetbrains.rdclient.idea.IdeaBackendHost
import com.jetbrains.rdclient.idea.IdeaBackendProcessHost
import com.jetbrains.rdclient.protocol.ProtocolHost
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent
import com.jetbrains.rdclient.protocol.getProtocolComponent
import com.jetbrains.rider.model.CodeStructureTreeModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.codeStructureTreeModel
import com.jetbrains.rider.model.isOpenedInSolution
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rider.model.Solution
import java.io.File

/**
 * The project's handle on the backend. Made first among the project components: it attaches a
 * protocol host to the project, creates the protocol components and registers itself with the
 * project's IdeaBackendHost.
 */
class IdeBackend(val project: Project) : Disposable {
    private val protocolHostLifetime = project.defineNestedLifetime()

    val protocol: IProtocol = IdeaBackendProcessHost.instance.protocol
    val protocolHost = ProtocolHost(project.locationHash, protocolHostLifetime, protocol).apply {
        attach(this@IdeBackend.project)
        init()
    }

    private val protocolComponent = project.getProtocolComponent<RdClientProtocolComponent>()
    val actionsModel get() = protocolComponent.actionsModel
    val asyncActionsModel get() = protocolComponent.asyncActionsModel
    val popupInteractionModel get() = protocolComponent.popupInteractionModel
    val uiInteractionModel get() = protocolComponent.uiInteractionModel

    val solution: Solution

    /**
     * The kind of this backend; action customizations name it in their backendKind.
     */
    val kind: String get() = "idea"

    init {
        val backendHost = IdeaBackendHost.getInstance(project)
        solution = backendHost.solution
        backendHost.backend = this
        backendHost.backendRegistered = true
        ActionsOverrider.getInstance().backendCreated(this)
    }

    /**
     * Blocks the calling (UI) thread, pumping the protocol queue until the call answers or the
     * lifetime ends; null when it ended first.
     */
    fun <TReq, TRes> callSynchronously(call: IRdCall<TReq, TRes>, request: TReq, lifetime: Lifetime): TRes? {
        val callLifetime = lifetime.createNested()
        try {
            val task = call.start(callLifetime, request)
            (protocol.scheduler as IRdDispatcher).pumpProtocolQueue { callLifetime.isAlive && task.result.valueOrNull == null }
            return task.result.valueOrNull?.unwrap()
        }
        finally {
            callLifetime.terminate()
        }
    }

    /**
     * The backend knows the files of the project's directory.
     */
    fun acceptsFile(file: VirtualFile): Boolean {
        val basePath = project.basePath ?: return false
        return File(file.path).startsWith(File(basePath))
    }

    fun getEditableEntityId(file: VirtualFile, editor: Editor, protocol: String): EditableEntityId = EditableEntityId(protocol, file.path)

    fun findVirtualFile(editableEntityId: EditableEntityId): VirtualFile? = findFile(editableEntityId, project)

    /**
     * A file the backend opens that the frontend does not know yet is looked up again on disk.
     */
    fun tryCreateVirtualFile(editableEntityId: EditableEntityId): VirtualFile? =
        VfsUtil.findFileByIoFile(File(editableEntityId.filePath), true)

    /**
     * Actions have the same ids on both sides.
     */
    fun getBackendActionId(frontendActionId: String): String = frontendActionId

    fun getFrontendActionId(backendActionId: String): String = backendActionId

    /**
     * Frontend actions the backend takes over in the legacy (non-async) mode: those whose use it
     * tracks.
     */
    fun getDelegatedActionIds(): List<String> = BackendDelegatingAction.featureIds.keys.toList()

    /**
     * The backend goes first on its own files and elements; a file it doesn't know stays on the
     * frontend. Typed chars stay with the frontend's typed handler, which sends them itself.
     */
    fun getActionCallStrategy(psiElement: PsiElement, backendActionId: String): ActionCallStrategy {
        if (backendActionId == "type%") return FrontendOnly
        val file = (psiElement as? PsiFile)?.virtualFile
        return if (psiElement is PsiFile && (file == null || !acceptsFile(file))) FrontendOnly else BackendFirst(this)
    }

    /**
     * The backend's typing policy for the editor: there is one for every editor bound to a text
     * control, whatever the offset. With async actions on there is none: typed chars reach the
     * backend through the request queue alone.
     */
    fun getTypedHandler(editor: Editor, offset: Int = editor.caretModel.offset): FrontendTypedHandler? =
        FrontendTypedHandler.INSTANCE.takeIf { editor.getTextControlId() != null && !Registry.`is`(asyncActions) }

    /**
     * Completion items come from the backend.
     */
    fun useBackendCompletion(): Boolean = true

    /**
     * The frontend's auto-popup rules apply unchanged to every language.
     */
    fun getAutoPopupFrontendSupportPolicy(language: Language): AutoPopupFrontendSupportPolicy = AutoPopupFrontendSupportPolicy.GENERIC_IJ

    /**
     * The backend completes in every editor bound to one of its text controls.
     */
    fun isCompletionEnabled(editor: Editor): Boolean = useBackendCompletion() && editor.getTextControlId() != null

    /**
     * The backend decides on the completion auto-popup in every language: its session shows the lookup.
     */
    fun getAutoPopupBackendSupportPolicy(language: Language): AutoPopupBackendSupportPolicy = AutoPopupBackendSupportPolicy.TRUST_BACKEND

    /**
     * The backend gives no verdict of its own on Escape; its action update decides.
     */
    fun isEscapeAvailable(): Boolean? = null

    /** Whether the backend opened the project as a solution (set by the backend). */
    val isOpenedInSolution: IOptProperty<Boolean> get() = solution.isOpenedInSolution

    val codeStructureTreeModel: CodeStructureTreeModel get() = solution.codeStructureTreeModel

    /** The backend runs beside the frontend and drops a usage list only with its session, so a bound list is valid. */
    val useFastUsageValidityCheck: Boolean get() = true

    /** Alt-enter shows the host's menu, so the backend's alt-enter popup is dropped when the UI context changes. */
    fun useIdeaAltEnterMenu(): Boolean = true

    override fun dispose() {
        protocolHost.release()
        protocolHostLifetime.terminate()
        IdeaBackendHost.getInstance(project).backendRegistered = false
    }

    companion object {
        fun getInstance(project: Project): IdeBackend =
            project.getComponent(IdeBackend::class.java) ?: throw IllegalStateException("No backend for $project")

        fun tryGetInstance(project: Project): IdeBackend? =
            IdeaBackendHost.getInstance(project).takeIf { it.backendRegistered }?.backend

        fun getAllBackends(): List<IdeBackend> = ProjectManager.getInstance().openProjects.mapNotNull { tryGetInstance(it) }
    }
}
