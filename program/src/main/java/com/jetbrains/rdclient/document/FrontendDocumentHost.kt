/*
 * Keeps IDE documents bound to editable entities in the backend solution's editors model. At
 * construction it views the backend document map; for each entity it finds or creates a matching
 * IDE document, builds a synchronizer that pushes local edits out and applies incoming text
 * changes, records the pair in openedDocuments, and undoes all of it when the entity's lifetime
 * ends. registerModelDocument adds entities from the frontend side and sets
 * currentlyBindingDocument around the map insertion, so the view callback binds the caller's
 * document instead of looking one up. Open hooks let subclasses change lookup, synchronizer
 * creation, suppression rules and sandbox info.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.assertAlive
import com.jetbrains.rd.util.lifetime.plusAssign
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rider.model.AbstractSandboxInfo
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityCollection
import com.jetbrains.rider.model.EditableEntityId

open class FrontendDocumentHost(project: Project) : ProtocolSubscribedProjectComponent(project) {

  companion object {
    val logger: Logger = Logger.getInstance(FrontendDocumentHost::class.java)

    val EXTENSIONS_PROVIDERS = ExtensionPointName.create<DocumentExtensionsProvider>("com.intellij.rdclient.documentExtensionsProvider")

    val EE_FILE_SYSTEMS = ExtensionPointName.create<FrontendEditableEntityFileSystem>("com.intellij.rdclient.frontendEditableEntityFileSystem")

    fun getInstance(project: Project): FrontendDocumentHost = project.getComponent(FrontendDocumentHost::class.java)
  }


  /**
   * Holds only entities whose binding reached viewEditableEntity; each entry is removed again when
   * that entity's lifetime terminates.
   */
  private val _openedDocuments = ViewableMap<EditableEntityId, Document>()
  val openedDocuments: IViewableMap<EditableEntityId, Document> = _openedDocuments

  // Set while registerModelDocument adds an entity, so the view callback binds this document
  private var currentlyBindingDocument: Document? = null

  init {
    val backend = IdeBackend.getInstance(project)
    // The handler runs for entries already present and for each later addition, with a lifetime
    // that ends on removal or component disposal; entities with no resolvable document are
    // skipped.
    backend.solution.editors.documents.view(componentLifetime) { editableEntityLifetime, editableEntityId, editableEntity ->
      runReadAction {
        logger.trace { "viewing document $editableEntityId" }
        val ideaDocument = getOrCreateIdeaDocument(backend, editableEntityId, editableEntity)
        if (ideaDocument != null) {
          viewEditableEntity(editableEntityLifetime, editableEntityId, ideaDocument, editableEntity, backend)
        }
      }
    }
  }

  protected open fun getOrCreateIdeaDocument(
    backend: IdeBackend,
    editableEntityId: EditableEntityId,
    editableEntity: EditableEntity): Document? {
    // Prefer the document being registered; otherwise find the file in the project or ask the
    // backend to create one, and return null if neither yields a file.
    return currentlyBindingDocument ?: run {
      val file: VirtualFile? = findFile(editableEntityId, project) ?: backend.tryCreateVirtualFile(editableEntityId)
      if (file != null) FileDocumentManager.getInstance().getDocument(file) else null
    }
  }

  protected open fun viewEditableEntity(
    editableEntityLifetime: Lifetime,
    editableEntityId: EditableEntityId,
    ideaDocument: Document,
    editableEntity: EditableEntity,
    backend: IdeBackend
  ) {
    // Binding touches document listeners and model state, so it must run on the dispatch thread;
    // the surrounding read action alone does not ensure that.
    ApplicationManager.getApplication().assertIsDispatchThread()
    logger.trace { "binding new document $editableEntityId with frontend document $ideaDocument" }

    // Fails with IllegalArgumentException before any listener or map entry is created.
    require(ideaDocument is DocumentImpl) { "ideaDocument is not a DocumentImpl" }

    logger.info("Subscribing for document changes.")
    editableEntityLifetime.assertAlive()

    val documentSynchronizer: DocumentSynchronizer = createDocumentSynchronizer(editableEntityLifetime, ideaDocument, editableEntity, editableEntityId, backend)

    // Order matters: the synchronizer is stored as the document's model before the document is
    // published, so tryGetSynchronizer never sees a published document without one.
    putModel(ideaDocument, project, editableEntityId, documentSynchronizer)
    _openedDocuments.put(editableEntityId, ideaDocument)

    // Teardown drops the map entry first so lookups stop returning the document, then disposes the
    // synchronizer and detaches the model.
    editableEntityLifetime += {
      logger.info("Unbinding document $editableEntityId")
      _openedDocuments.remove(editableEntityId)
      Disposer.dispose(documentSynchronizer)
      removeModel(ideaDocument, project)
    }
  }

  protected open fun createDocumentContributor(
    ideaDocument: Document,
    file: VirtualFile?,
    editableEntity: EditableEntity,
    editableEntityId: EditableEntityId,
    suppressor: FrontendDocumentSuppressor): FrontendDocumentSynchronizer =
    FrontendDocumentSynchronizer(
      project,
      ideaDocument,
      file,
      editableEntity, editableEntityId, suppressor
    )

  /**
   * No rules by default; overrides can add suppression conditions scoped to the entity lifetime.
   */
  protected open fun addSuppressRules(editableEntityLifetime: Lifetime, suppressor: FrontendDocumentSuppressor, backend: IdeBackend) {
  }

  protected open fun createDocumentSynchronizer(
    editableEntityLifetime: Lifetime,
    ideaDocument: Document,
    editableEntity: EditableEntity,
    editableEntityId: EditableEntityId,
    backend: IdeBackend
  ): DocumentSynchronizer {
    // The frontend must own the master side of the text property; the check runs only with JVM
    // assertions enabled.
    val isMaster = editableEntity.text.isMaster()
    assert(isMaster)
    val file = FileDocumentManager.getInstance().getFile(ideaDocument)
    val suppressor = FrontendDocumentSuppressor()
    addSuppressRules(editableEntityLifetime, suppressor, backend)
    val documentSynchronizer = createDocumentContributor(ideaDocument, file, editableEntity, editableEntityId, suppressor)
    // Edits held back while suppressed are flushed as soon as suppression is released.
    suppressor.onRelease(editableEntityLifetime) {
      documentSynchronizer.flushChanges()
    }
    // The nested disposable removes the listener when the entity lifetime ends.
    ideaDocument.addDocumentListener(documentSynchronizer, editableEntityLifetime.createNestedDisposable("editableEntityLifetime"))
    // Text changes coming from the model are applied to the IDE document.
    editableEntity.text.advise(editableEntityLifetime) {
      documentSynchronizer.receiveDocumentChange(it)
    }
    return documentSynchronizer
  }

  open fun registerModelDocument(
    backend: IdeBackend,
    editableEntityId: EditableEntityId,
    virtualFile: VirtualFile,
    ideaDocument: Document,
    editor: Editor
  ): EditableEntity {

    logger.info("registering document ${editableEntityId.filePath}")
    val editors = backend.solution.editors

    try {
      // Set before the lookup and cleared in finally, so it is reset on the early return and on
      // exceptions too.
      currentlyBindingDocument = ideaDocument

      val existingDocument = editors.documents[editableEntityId]
      // An existing entity is returned as is; no new model is built.
      if (existingDocument != null) {
        return existingDocument
      }

      logger.trace { "Creating model document. ee.Path: ${editableEntityId.filePath}" }
      // Extensions from every provider for this editor are flattened into one list.
      val extensions = EXTENSIONS_PROVIDERS.getExtensionList(project).flatMap { it.getExtensions(editor) }
      val documentModel = EditableEntity(getSandboxInfo(editor), extensions)
      // Seeding the text before insertion means the bound synchronizer starts with model and
      // document holding the same text.
      initializeModel(ideaDocument, documentModel)

      // This insertion fires the view handler, which binds currentlyBindingDocument.
      editors.documents[editableEntityId] = documentModel
      return documentModel
    } finally {
      currentlyBindingDocument = null
      logger.info("finished registering document ${editableEntityId.filePath}")
    }
  }

  protected open fun initializeModel(ideaDocument: Document, documentModel: EditableEntity) {
    documentModel.text.reset(ideaDocument.text)
  }

  protected open fun getSandboxInfo(editor: Editor): AbstractSandboxInfo? = null

  open fun unregisterDocument(editors: EditableEntityCollection, documentId: EditableEntityId) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    // Removes only if present; removal ends the entity lifetime and triggers the teardown in
    // viewEditableEntity.
    editors.documents[documentId]?.let {
      editors.documents.remove(documentId)
    }
  }

  /**
   * Throws IllegalStateException when the backend map has no entity for the ID.
   */
  fun getEditableEntityOrThrow(id: EditableEntityId): EditableEntity {
    return tryGetEditableEntity(id)
           ?: throw IllegalStateException("Can't find editable entity by ID $id")
  }

  fun tryGetEditableEntity(id: EditableEntityId): EditableEntity? {
    val backend = IdeBackend.getInstance(project)
    return backend.solution.editors.documents[id]
  }

  /**
   * Returns null when the entity has no bound document, otherwise the document's first attached
   * synchronizer.
   */
  open fun tryGetSynchronizer(documentId: EditableEntityId): DocumentSynchronizer? {
    val document: Document = openedDocuments[documentId] ?: return null
    return document.getFirstDocumentSynchronizer(project)
  }

  /**
   * Blocks on a backend call with an eternal lifetime and throws with both texts if they differ;
   * does nothing when the document has no synchronizer or model.
   */
  fun assertIsConsistent(ideaDocument: Document) {
    val backend = IdeBackend.getInstance(project)
    val firstDocumentSynchronizer = ideaDocument.getFirstDocumentSynchronizer(project)
    firstDocumentSynchronizer?.modelDocument?.let { model ->
      val backendText = backend.callSynchronously(model.compareAllTextTask, Unit, Lifetime.Eternal)
      val frontText = ideaDocument.text
      if (backendText != frontText) {
        val file = FileDocumentManager.getInstance().getFile(ideaDocument)
        throw IllegalArgumentException("unsynchronized document state ${file?.name}\nbackend:<${backendText}>frontend:<${frontText}>")
      }
    }
  }
}
