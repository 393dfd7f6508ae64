/*
 * For every document and editor the project opens, builds a protocol markup model, publishes it on
 * the matching protocol entity or text control, and binds a contributor that links it to the IDE
 * markup model. Each contributor goes into a per-project map held in user data, keyed by document
 * or editor and tied to that entry's lifetime. Subclasses pick the adapter factory, and a null
 * factory publishes an empty markup model instead. Handlers and markup extensions come from
 * extension points, and a provider that throws is logged and skipped. The extension properties at
 * the end reach the contributor and the daemon's progress state from an editor.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.document.getFileName
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.CompoundHighlighterModelsHandler
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterFactory
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import com.jetbrains.rdclient.daemon.HighlighterRangeRepairer
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.RecyclingHighlighterStorage
import com.jetbrains.rdclient.daemon.bind
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.BackendHighlightingProgressStateEnum
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.RdDaemonModel
import com.jetbrains.rider.model.RdEmptyMarkupModel
import com.jetbrains.rider.model.RdMarkupModel

open class FrontendMarkupHost(project: Project) : LifetimedProjectComponent(project) {
    companion object {
        private val logger = Logger.getInstance(FrontendMarkupHost::class.java)
        /**
         * Document-keyed contributors. It is a separate Key instance from the editor key below
         * even though both share the debug name, so the two maps never collide.
         */
        private val DOCUMENT_CONTRIBUTOR_KEY: Key<MutableMap<Document, FrontendMarkupContributor>> = Key("MarkupContributor")
        private val EDITOR_CONTRIBUTOR_KEY: Key<MutableMap<Editor, FrontendMarkupContributor>> = Key("MarkupContributor")

        /**
         * Returns null when no document has been registered in this project yet or this document
         * has no contributor.
         */
        fun getMarkupContributor(project: Project, document: Document) =
            project.getUserData(DOCUMENT_CONTRIBUTOR_KEY)?.get(document)

        private fun putMarkupContributor(lifetime: Lifetime, project: Project, document: Document, contributor: FrontendMarkupContributor) {
            // The map is created lazily on the first registration and stored back into the
            // project's user data.
            val map = project.getUserData(DOCUMENT_CONTRIBUTOR_KEY)
                ?: mutableMapOf<Document, FrontendMarkupContributor>().apply { project.putUserData(DOCUMENT_CONTRIBUTOR_KEY, this) }

            // The entry is tied to the lifetime, so it lasts only as long as the document's markup
            // binding.
            map.addUnique(lifetime, document, contributor)
        }

        fun getMarkupContributor(editor: Editor) =
            editor.project?.getUserData(EDITOR_CONTRIBUTOR_KEY)?.get(editor)

        private fun putMarkupContributor(lifetime: Lifetime, editor: Editor, contributor: FrontendMarkupContributor) {
            // An editor without a project yields a null map, so no contributor is recorded for it.
            val map = editor.project?.let {
                it.getUserData(EDITOR_CONTRIBUTOR_KEY)
                    ?: mutableMapOf<Editor, FrontendMarkupContributor>().apply { it.putUserData(EDITOR_CONTRIBUTOR_KEY, this) }
            }

            map?.addUnique(lifetime, editor, contributor)
        }
    }

    init {
        // The view calls this once per opened document, with a lifetime scoped to that entry, and
        // every object built below is bound to it.
        FrontendDocumentHost.getInstance(project).openedDocuments.view(componentLifetime) { lifetime, entityId, document ->
            val protocolEditableEntity = FrontendDocumentHost.getInstance(project).getEditableEntityOrThrow(entityId)

            val protocolMarkup = createProtocolDocumentMarkupModel(lifetime, document)

            // A null result means the adapter factory declined, and an empty model is still set so
            // the entity's markup always gets a value.
            if (protocolMarkup == null) {
                protocolEditableEntity.markup.set(RdEmptyMarkupModel())
                return@view
            } else {
                logger.debug("Setting document markup for '${entityId.getFileName()}' to protocol")
                protocolEditableEntity.markup.set(protocolMarkup)
            }
        }

        // Editors that have no text control model are skipped, and their markup is left unset.
        FrontendTextControlHost.getInstance(project).openedEditors.view(componentLifetime) { lifetime, textControlId, editor ->
            val protocolTextControl = FrontendTextControlHost.getInstance(project).tryGetTextControlModel(textControlId)
                ?: return@view

            val protocolMarkup = createProtocolEditorMarkupModel(lifetime, editor)

            if (protocolMarkup == null) {
                protocolTextControl.markup.set(RdEmptyMarkupModel())
                return@view
            } else {
                logger.debug("Setting editor markup for '$textControlId' to protocol")
                protocolTextControl.markup.set(protocolMarkup)
            }
        }
    }

    /**
     * Steps run in order: factory, IDE markup, protocol model with extensions, handlers,
     * contributor, registration, then binding. Handlers need the protocol model, so it must exist
     * first.
     */
    private fun createProtocolDocumentMarkupModel(lifetime: Lifetime, document: Document): RdMarkupModel? {
        val factory = createDocumentMarkupAdapterFactory(document) ?: return null

        // Passing true creates the document markup model if none exists yet, which makes the cast
        // target non-null.
        val ideaDocumentMarkup = DocumentMarkupModel.forDocument(document, project, true) as MarkupModelEx

        val protocolMarkup = RdMarkupModel(collectExtensions { it.createExtensions(lifetime, document) })
        val handlers = collectHandlers { it.createHandler(lifetime, protocolMarkup, document) }

        val contributor = createContributor(lifetime, protocolMarkup, ideaDocumentMarkup, factory, handlers)
        putMarkupContributor(lifetime, project, document, contributor)

        contributor.bind(lifetime, protocolMarkup)

        return protocolMarkup
    }

    private fun createProtocolEditorMarkupModel(lifetime: Lifetime, editor: Editor): RdMarkupModel? {
        val factory = createEditorMarkupAdapterFactory(editor) ?: return null

        // Uses the editor's own markup model rather than the document-wide one.
        val ideaEditorMarkup = editor.markupModel as MarkupModelEx

        val protocolMarkup = RdMarkupModel(collectExtensions { it.createExtensions(lifetime, editor) })
        val handlers = collectHandlers { it.createHandler(lifetime, protocolMarkup, editor) }

        val contributor = createContributor(lifetime, protocolMarkup, ideaEditorMarkup, factory, handlers)
        putMarkupContributor(lifetime, editor, contributor)

        contributor.bind(lifetime, protocolMarkup)

        return protocolMarkup
    }

    private fun createContributor(
        lifetime: Lifetime,
        protocolMarkup: RdMarkupModel,
        ideaMarkup: MarkupModelEx,
        adapterFactory: FrontendMarkupAdapterFactory,
        handler: CompoundHighlighterModelsHandler
    ): FrontendMarkupContributor {
        // The adapter, repairer and storage all share the same compound handler, so every handler
        // sees their highlighter events.
        val adapter = adapterFactory.create(protocolMarkup, ideaMarkup, handler)
        val repairer = HighlighterRangeRepairer(lifetime, project, ideaMarkup.document, handler)

        // The suppressor is built from the protocol model's daemon, which ties suppression to this
        // particular markup's backend state.
        val suppressor = FrontendDaemonHost.getInstance(project).createMarkupSuppressor(lifetime, protocolMarkup.daemon)
        val storage = RecyclingHighlighterStorage(handler, ideaMarkup)

        return FrontendMarkupContributor(adapter, repairer, storage, suppressor)
    }

    /**
     * The default always supplies a factory. An override returning null turns off protocol markup
     * for that document.
     */
    protected open fun createDocumentMarkupAdapterFactory(document: Document): FrontendMarkupAdapterFactory? {
        return FrontendMarkupAdapterFactory()
    }

    /**
     * By default an editor reuses the factory chosen for its document.
     */
    protected open fun createEditorMarkupAdapterFactory(editor: Editor): FrontendMarkupAdapterFactory? {
        return createDocumentMarkupAdapterFactory(editor.document)
    }

    /**
     * Calls the function once per registered support. For example, with three supports where one
     * throws and one returns null, the compound wraps only the single remaining handler.
     */
    private fun collectHandlers(
        func: (IProtocolHighlighterModelSupport) -> IProtocolHighlighterModelHandler?
    ): CompoundHighlighterModelsHandler {
        val result = mutableListOf<IProtocolHighlighterModelHandler>()

        for (support in IProtocolHighlighterModelSupport.EP_NAME.getExtensions(project)) {
            val markupModelHandler: IProtocolHighlighterModelHandler?
            try {
                markupModelHandler = func(support)
            } catch (exception: Exception) {
                // Logging and continuing keeps one faulty support from blocking markup for the
                // whole document.
                logger.error("Error during creation highlighter model handler. $exception")
                continue
            }

            if (markupModelHandler != null) {
                result.add(markupModelHandler)
            }
        }
        return CompoundHighlighterModelsHandler(result)
    }


    private fun collectExtensions(
        func: (IFrontendProtocolMarkupExtension) -> List<MarkupModelExtension>
    ): List<MarkupModelExtension> {
        // The HashSet drops extensions that are equal across providers, so the returned list's
        // order does not follow extension-point order.
        val result = HashSet<MarkupModelExtension>()

        for (extension in IFrontendProtocolMarkupExtension.EP_NAME.getExtensionList(project)) {
            val extensions: List<MarkupModelExtension>
            try {
                extensions = func(extension)
            } catch (exception: Exception) {
                logger.error("Error during creation of protocol markup model extensions. $exception")
                continue
            }

            result.addAll(extensions)
        }

        return result.toList()
    }
}

/**
 * Looks up by the editor's document, not the editor, so it returns the document-level contributor.
 * The !! operators throw if the editor has no project or nothing is registered.
 */
val Editor.markupContributor: FrontendMarkupContributor
    get() {
        return FrontendMarkupHost.getMarkupContributor(project!!, document)!!
    }

val Editor.backendDaemon: RdDaemonModel
    get() {
        return markupContributor.markupAdapter.daemonModel
    }

/**
 * Reports false while the progress state has no value yet.
 */
val RdDaemonModel.isWorkingLocal: Boolean
    get() {
        return highlightingProgressState.valueOrNull?.isWorkingLocal ?: false
    }

val RdDaemonModel.isWorkingGlobal: Boolean
    get() {
        return highlightingProgressState.valueOrNull?.isWorkingGlobal ?: false
    }

/**
 * True only for LOCAL_STAGES, and every other state counts as not working locally.
 */
val BackendHighlightingProgressStateEnum.isWorkingLocal
    get() = this == BackendHighlightingProgressStateEnum.LOCAL_STAGES

val BackendHighlightingProgressStateEnum.isWorkingGlobal
    get() = this == BackendHighlightingProgressStateEnum.GLOBAL_STAGES
