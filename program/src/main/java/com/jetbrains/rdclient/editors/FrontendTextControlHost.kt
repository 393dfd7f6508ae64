/*
 * Keeps the IDE's editors for one project in step with the backend's text-control model. When an
 * editor is created, the binding policies decide whether to bind it. Binding registers its
 * document through FrontendDocumentHost and adds a frontend TextControlModel under a new or reused
 * TextControlId. The view over the backend's documents then opens an editor for each text control
 * and subscribes it (code-style settings, visibility, focus, selection, scrolling) for that
 * control's lifetime, recording it in openedEditors. Focus flows both ways through
 * focusedTextControlSession, and updatingFromFrontend keeps frontend-made changes from being
 * replayed back. Releasing an editor removes its text control from the model and may unregister
 * the document.
 */
package com.jetbrains.rdclient.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandEvent
import com.intellij.openapi.command.CommandListener
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.CommandProcessorEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.util.ThreeState
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.lifetime.plusAssign
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rdclient.util.idea.toRdTextControlLocation
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityCollection
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.LastFocusedTextControl
import com.jetbrains.rider.model.OriginKind
import com.jetbrains.rider.model.ScrollingInfo
import com.jetbrains.rider.model.SelectionRangeWithVersion
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlLocation
import com.jetbrains.rider.model.TextControlModel
import com.jetbrains.rider.model.TextControlTuple
import java.awt.Font
import java.io.File

/**
 * Registered as the project's ITextControlHost component. tryGetInstance finds the single instance
 * through that component and casts it to this class.
 */
public open class FrontendTextControlHost(project: Project) : ProtocolSubscribedProjectComponent(project), ITextControlHost {
  /**
   * True only while updateFromFrontend runs its block. While it is set, the focusedTextControl
   * handler skips opening and binding, and the isVisible handler ignores changes, so a change made
   * by the frontend is not acted on again as if it came from the backend.
   */
  private var updatingFromFrontend = false

  /**
   * Non-null only inside bindEditor. Adding the text control in registerTextControl makes the
   * documents view call ensureEditorOpened for that control. Returning this editor there lets the
   * editor being bound be subscribed, instead of opening the file a second time.
   */
  private var currentlyBindingEditor: Editor? = null

  /**
   * Maps each subscribed text control id to its editor. subscribeForEditor puts the entry, and the
   * entry is removed when that control's lifetime ends or in onTextControlClosed.
   */
  private val _openedEditors = ViewableMap<TextControlId, Editor>()

  override val openedEditors: IViewableMap<TextControlId, Editor> = _openedEditors

  /**
   * Holds the previously and currently selected text editors. Both lists start empty, and each
   * selection change moves the old newVisible list into lastVisible.
   */
  val visibleEditorsChange: Property<VisibleEditorsChange> = Property(VisibleEditorsChange(emptyList(), emptyList()))

  /**
   * While true, focusGained, focusLost and syncFocusedEditor return without touching the focus
   * session.
   */
  @Volatile
  protected var syncingFromBackend: Boolean = false

  /**
   * Shared with the backend. The frontend writes it on focus gain, focus loss and
   * syncFocusedEditor, and the init handler reacts to its non-null values.
   */
  protected val focusedTextControlSession: IProperty<TextControlId?> = IdeBackend.getInstance(project).solution.editors.focusedTextControlSession
  /**
   * Updated whenever focusedTextControl gets a new non-null id, and cleared only by
   * onTextControlClosed. Focus loss leaves it pointing at the last focused control.
   */
  protected val lastFocusedTextControlSession: IProperty<TextControlTuple?> = IdeBackend.getInstance(project).solution.editors.lastFocusedTextControlSession

  private val _beforeEditorClosed = Signal<TextControlId>()

  val beforeEditorClosed: ISource<TextControlId> get() = _beforeEditorClosed
  val focusedTextControl: IPropertyView<TextControlId?>
    get() = focusedTextControlSession
  val lastFocusedTextControl: IPropertyView<TextControlTuple?>
    get() = lastFocusedTextControlSession

  /**
   * Called ahead of this host's own work in editorCreated and editorReleasedImpl. Each one is
   * wrapped in try/catch, so a failing listener is logged and the others still run.
   */
  private val prioritizedListeners = hashSetOf<EditorFactoryListener>()

  init {
    val backend = IdeBackend.getInstance(project)
    val editors = backend.solution.editors
    // For each document, opens and subscribes an editor for every text control the document holds.
    editors.documents.view(componentLifetime, DocumentsViewHandler(this, editors))

    // Each selection change then pushes visibility flags to the affected editors' synchronizers.
    visibleEditorsChange.advise(componentLifetime, VisibleEditorsChangeHandler)

    // Applies a focus change made on the backend. It opens the file with activate = true in the
    // control's location and binds it without forcing a focus sync, which would write the focus
    // straight back. When the change came from the frontend (for example focusGained setting X
    // inside updateFromFrontend), the opening is skipped, but lastFocused is still set to
    // TextControlTuple(X).
    focusedTextControl.adviseNotNull(componentLifetime) { textControlId ->
      if (!updatingFromFrontend) {
        if (logger.isTraceEnabled) logger.trace("Changing focusedTextControl session from backend: id = ${textControlId.toDebugString()}.")
        val location = textControlId.kind
        // If the backend cannot find the file or the file no longer exists, the handler stops here
        // and lastFocused is left unchanged.
        val editor = ensureEditorOpened(textControlId.documentId, true, location) ?: return@adviseNotNull
        ensureEditorIsBound(editor, textControlId.documentId, false)
      }

      //this property is allowed to be null
      val value: TextControlTuple? = lastFocusedTextControlSession.value
      if (value?.id != textControlId) {
        lastFocusedTextControlSession.set(TextControlTuple(textControlId))
      }
    }
  }

  /**
   * Walks every editor the EditorFactory knows about and binds those whose PSI file's virtual file
   * the backend accepts. bindEditor itself still drops editors of other projects and editors
   * vetoed by policy.
   */
  private fun bindEditorsToNewBackend(backend: IdeBackend) {
    EditorFactory.getInstance().allEditors.forEach { editor ->
      val psiFile = editor.getPsiFile()
      val virtualFile: VirtualFile? = psiFile?.virtualFile
      if (virtualFile != null) {
        if (backend.acceptsFile(virtualFile)) {
          bindEditor(editor)
        }
      }
    }
  }

  /**
   * Only editors of this project are handled. The prioritized listeners see the event before the
   * editor is bound to the model.
   */
  protected open fun editorCreated(event: EditorFactoryEvent) {
    val editor = event.editor
    if (editor.project != project) return

    for (listener in prioritizedListeners) {
      try {
        listener.editorCreated(event)
      }
      catch (e: Throwable) {
        logger.error(e)
      }
    }

    bindEditor(editor)
  }


  /**
   * True only while editorReleased is running for this editor. An absent flag reads as false.
   */
  fun isEditorClosing(editor: Editor): Boolean = editor.getUserData(editorClosingKey) ?: false
  private fun editorReleased(event: EditorFactoryEvent) {
    val editor = event.editor
    // The flag is set before the release work and cleared in finally, so an exception during
    // release cannot leave the editor marked as closing.
    editor.putUserData(editorClosingKey, true)
    try {
      editorReleasedImpl(event)
    }
    finally {
      editor.putUserData(editorClosingKey, null)
    }
  }

  /**
   * After the prioritized listeners run, an editor with a text control id has that control removed
   * from its document in the backend model. The document itself is unregistered only if no text
   * controls remain and tabs are shown. Example: a document with one control A: removing A leaves
   * the map empty, so with any tab placement other than TABS_NONE the document is unregistered;
   * with TABS_NONE it stays registered.
   */
  protected open fun editorReleasedImpl(event: EditorFactoryEvent) {
    for (listener in prioritizedListeners) {
      try {
        listener.editorReleased(event)
      }
      catch (e: Throwable) {
        logger.error(e)
      }
    }

    val editor = event.editor
    val editorId = event.editor.getTextControlId()
    if (editorId != null) {
      val backend = IdeBackend.getInstance(project)
      if (backend != null) {
        logger.info("Editor released: ${editorId.toDebugString()}")
        backend.solution.editors.documents[editorId.documentId]?.textControls?.remove(editorId)
      }

      val editableEntityId = editorId.documentId
      val editableEntityCollection = editor.getUserData(editorsKey) ?: return
      val editableEntity = editableEntityCollection.documents[editableEntityId]
      // False when the entity is not found in the collection, so an unknown document is never
      // unregistered here.
      var lastTab = editableEntity?.textControls?.isEmpty() ?: false
      val hasTabPane = UISettings.getInstanceOrNull()?.editorTabPlacement != UISettings.TABS_NONE
      if (lastTab && hasTabPane) {
        FrontendDocumentHost.getInstance(project).unregisterDocument(editableEntityCollection, editableEntityId)
      }
    }
  }

  /**
   * Must run on the dispatch thread. The listener stays in the set only while the given lifetime
   * is alive.
   */
  fun addPrioritizedEditorFactoryListener(lifetime: Lifetime, editorListener: EditorFactoryListener) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    prioritizedListeners.addUnique(lifetime, editorListener)
  }

  /**
   * Visible editors are only the text editors among the selected file editors. The update runs
   * under updateFromFrontend, so backend isVisible echoes during it are ignored.
   */
  open fun selectionChanged(event: FileEditorManagerEvent) {

    val editors = event.manager.selectedEditors.mapNotNull { (it as? TextEditor)?.editor }
    updateFromFrontend(SelectionChangedBlock(visibleEditorsChange, editors))
  }

  /**
   * Subscribes on updates for a specific editor
   * @param lifetime The editor lifetime
   * @param actualTextControlId id of the model text control the editor is bound to
   */
  protected open fun subscribeForEditor(lifetime: Lifetime, actualTextControlId: TextControlId, textControlToSubscribe: TextControlModel, editors: EditableEntityCollection, editor: Editor) {
    // Precondition: the editor must not already carry a text control id. Subscribing the same
    // editor twice throws.
    if (editor.getUserData(textControlIdKey) != null) {
      throw IllegalArgumentException("subscribing on already registered editor")
    }

    // Changes to tabSize, indentSize and useTab all do the same thing: they notify the code-style
    // settings and reinitialise the editor's settings.
    val syncSettings = {
      CodeStyleSettingsManager.getInstance(project).notifyCodeStyleSettingsChanged()
      (editor as EditorEx).reinitSettings()
    }

    textControlToSubscribe.tabSize.advise(lifetime, TabSizeAdvice(syncSettings))
    textControlToSubscribe.indentSize.advise(lifetime, IndentSizeAdvice(syncSettings))
    textControlToSubscribe.useTab.advise(lifetime, UseTabAdvice(syncSettings))
    // The right margin is written directly into this editor's settings rather than going through
    // code-style settings.
    textControlToSubscribe.rightMargin.advise(lifetime, RightMarginAdvice(editor))

    // The collection is stored on the editor so that release and rebinding can find the document's
    // collection later.
    editor.putUserData(editorsKey, editors)

    // The id key and the openedEditors entry are set together here and are removed together when
    // the lifetime ends.
    storeTextControlReference(editor, actualTextControlId)
    _openedEditors.put(actualTextControlId, editor)

    val location = actualTextControlId.kind

    // A kind mismatch is only logged; the control is still subscribed under its own id.
    if (location != editor.editorKind.toRdTextControlLocation())
      logger.debug("TextControlLocation differs from actual location for editor, expected=$location, actual=${editor.editorKind.toRdTextControlLocation()}, editor=$editor")


    // Acts only when the backend makes the control visible. It skips the change when it comes from
    // the frontend, happens during a bind, or targets the editor that is already the selected text
    // editor. Otherwise it opens the file without activating it and ensures the editor is bound,
    // without a focus sync.
    textControlToSubscribe.isVisible.adviseNotNull(lifetime) { isVisible ->
      if (!isVisible) return@adviseNotNull

      if (updatingFromFrontend) return@adviseNotNull
      if (currentlyBindingEditor != null) return@adviseNotNull

      val selectedEditor = FileEditorManager.getInstance(project).selectedTextEditor
      if (selectedEditor != null && selectedEditor == editor) return@adviseNotNull

      if (logger.isTraceEnabled) logger.trace("Changing `${actualTextControlId.toDebugString()}` visibility to `$isVisible`.")
      ensureEditorOpened(actualTextControlId.documentId, false, location)
      ensureEditorIsBound(editor, actualTextControlId.documentId, false)
    }


    // Undoes the two registrations above when the control's lifetime ends.
    lifetime += {
      _openedEditors.remove(actualTextControlId)
      clearTextControlReference(editor)
    }

    subscribeForTextControlChanges(actualTextControlId, textControlToSubscribe, lifetime, editor)
  }

  /**
   * Subclasses may override this together with clearTextControlReference. The base key is what
   * registerTextControl and subscribeForEditor check to refuse registering an editor twice.
   */
  protected open fun storeTextControlReference(editor: Editor, actualTextControlId: TextControlId) {
    editor.putUserData(textControlIdKey, actualTextControlId)
  }

  protected open fun clearTextControlReference(editor: Editor) {
    editor.putUserData(textControlIdKey, null)
  }

  /**
   * Returns null when the backend cannot resolve the file or the file does not exist. Otherwise it
   * opens the editor inside an unnamed command and passes the result back through a Ref. That
   * result can still be null if no text editor opens.
   */
  protected fun ensureEditorOpened(editableEntityId: EditableEntityId, activate: Boolean, location: TextControlLocation): Editor? {
    // an editor is being bound right now, reuse it
    if (currentlyBindingEditor != null) {
      return currentlyBindingEditor
    }

    logger.info("Trying to open backend textControl on frontend. File: " + editableEntityId.filePath + '.')
    val backend = IdeBackend.getInstance(project)

    val file = backend.findVirtualFile(editableEntityId)
    if (file == null) return null
    if (!file.exists()) return null

    // Runs before any editor is opened. The base version does nothing.
    assertCorrectContextForSharedFile(editableEntityId, file)

    val editor = Ref<Editor?>()

    CommandProcessor.getInstance().executeCommand(project, EnsureEditorOpenedCommand(this, location, file, editor, editableEntityId, activate), "",null)

    return editor.get()
  }

  protected open fun assertCorrectContextForSharedFile(editableEntityId: EditableEntityId, file: VirtualFile) {
    //to be overridden
  }

  /**
   * Opens the file at the descriptor's default position. The activate flag decides whether the
   * editor takes focus.
   */
  protected open fun openTextEditor(editableEntityId: EditableEntityId, file: VirtualFile, activate: Boolean): Editor? {
    return FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), activate)
  }

  /**
   * Chooses the id for a new control. The default is tab index 1 for the editor's kind and the
   * local client id. If exactly one model control of the document has no opened editor, that id is
   * reused, and more than one throws. Otherwise the index is the highest index of the same kind
   * plus one.
   */
  private fun registerTextControl(entityId: EditableEntityId, editableEntity: EditableEntity, editor: Editor) {
    if (editor.getUserData(textControlIdKey) != null) {
      throw IllegalArgumentException("registering already registered editor")
    }

    val editorKind = editor.editorKind.toRdTextControlLocation()
    var actualTextControlId = TextControlId(entityId, 1, editorKind, ClientId.localId.value)

    // These are the controls present in the model but not yet subscribed to an editor. Typically
    // this is a control the backend added, whose editor is being opened right now by the documents
    // view.
    val unregisteredTabs = editableEntity.textControls.keys.filter { !openedEditors.containsKey(it) }.toList()
    if (unregisteredTabs.isNotEmpty()) {
      if (unregisteredTabs.size != 1)
        throw IllegalArgumentException("More than one unbinded textControls")
      actualTextControlId = unregisteredTabs.single()
    } else {
      val tabIndexes = editableEntity.textControls.keys.filter { it.kind == editorKind }.map { it.tabIndex }.toList()
      if (tabIndexes.isNotEmpty()) {
        // Example: same-kind controls with indexes 1 and 3, all opened, give index 4. If no
        // control has this kind, the default index 1 stays.
        val newTabIndex = tabIndexes.maxOrNull()!! + 1

        actualTextControlId = TextControlId(entityId, newTabIndex, editorKind, ClientId.localId.value)
      }
    }

    val textControls = editableEntity.textControls
    // A reused id is already in the model, so nothing is added and the documents view subscribes
    // the editor that opened for it.
    if (textControls[actualTextControlId] != null) return

    val spaceWidth = EditorUtil.getSpaceWidth(Font.PLAIN, editor)

    // Marked as created by the frontend. Its initial visible range, space width, read-only state
    // (from isViewer), visibility and selection come from the editor.
    val textControl = TextControlModel(entityId, OriginKind.Frontend, null)
    textControl.visibleRange.set(calculateVisibleRange(editor))
    textControl.spaceWidth.set(spaceWidth)
    textControl.isReadonly.set(editor.isViewer)
    textControl.isVisible.set(true)

    initializeModel(textControl, editor)

    // The File is built only to log the file name.
    val file = File(textControl.content.filePath)
    logger.info("Adding textControl to the model. File: ${file.name} ")

    // Putting the control fires the documents view. Because currentlyBindingEditor is set, the
    // view's ensureEditorOpened returns this same editor, and it gets subscribed.
    textControls.put(actualTextControlId, textControl)
  }

  /**
   * Seeds the selection from the caret model with the initial version. Subclasses may override
   * this to add further initial state.
   */
  protected open fun initializeModel(textControl: TextControlModel, editor: Editor) {
    textControl.selection.set(SelectionRangeWithVersion(editor.caretModel.createSelectionRange(), getInitVersion()))

    val selection = textControl.selection.valueOrNull?.selection
    logger.info("Initial caret offset: ${selection?.activePosition}. Initial selection: ${selection?.toDebugString()}")
  }

  /**
   * Must run on the dispatch thread. Editors of other projects, editors vetoed by policy and
   * editors with no backend are ignored. currentlyBindingEditor is reset in finally, including on
   * the early return when the document has no virtual file.
   */
  override fun bindEditor(editor: Editor) {
    ApplicationManager.getApplication().assertIsDispatchThread()

    if (editor.project != project) return
    if (!shouldBind(editor)) return

    val backend: IdeBackend = getBackendToBind(editor) ?: return
    try {
      currentlyBindingEditor = editor
      allowPumpProtocol(editor)
      val ideaDocument: Document = editor.document
      val virtualFile: VirtualFile = FileDocumentManager.getInstance().getFile(ideaDocument) ?: return
      // A document without an explicit protocol is treated as "file".
      val protocol = ideaDocument.getUserData(editableEntityIdProtocolKey) ?: "file"
      val editableEntityId = backend.getEditableEntityId(virtualFile, editor, protocol)

      val editableEntity = FrontendDocumentHost.getInstance(project).registerModelDocument(
        backend = backend,
        editableEntityId = editableEntityId,
        virtualFile = virtualFile,
        ideaDocument = ideaDocument,
        editor = editor)

      registerTextControl(editableEntityId, editableEntity, editor)
    } finally {
      currentlyBindingEditor = null
    }
  }

  //allows to veto binding
  protected open fun shouldBind(editor: Editor): Boolean {
    // Policies are asked in extension order, and the first answer other than UNSURE decides. If
    // every policy answers UNSURE or none is registered, the result stays UNSURE and binding is
    // skipped, so binding happens only on an explicit YES. Example: answers UNSURE, NO, YES stop
    // at NO, and the editor is not bound.
    val result = Ref<ThreeState>(ThreeState.UNSURE)
    BINDING_POLICY_EP.findFirstSafe { policy: FrontendTextControlBindingPolicy ->
      policy.shouldBind(editor).also { result.set(it) } != ThreeState.UNSURE
    }

    if (result.get() == ThreeState.UNSURE) {
      logger.info("Skipping binding. None of policies explicitly stated the result")
    }

    return result.get() == ThreeState.YES
  }

  //allows implementer to pump protocol before binding
  @Suppress("UNUSED_PARAMETER")
  protected open fun allowPumpProtocol(editor: Editor) {
    //to be overridden by implementer
  }

  //allows to remap the backend
  @Suppress("UNUSED_PARAMETER")
  protected open fun getBackendToBind(editor: Editor): IdeBackend? {
    // Subclasses may return another backend, or null, which makes bindEditor skip the editor.
    return IdeBackend.getInstance(project)
  }

  /**
   * The focus listener is tied to a disposable nested in the control's lifetime, so it is removed
   * when that control ends.
   */
  protected open fun subscribeForTextControlChanges(textControlId: TextControlId, textControl: TextControlModel, textControlLifetime: Lifetime, editor: Editor) {
    ApplicationManager.getApplication().assertIsDispatchThread()

    val focusChangeListener = RemDevTextControlFocusListener(this, textControlId, textControlLifetime)
    val textControlDisposable = textControlLifetime.createNestedDisposable("Disposable for lifetime of a model textControl with id: $textControlId")
    (editor as EditorImpl).addFocusListener(focusChangeListener, textControlDisposable)

    subscribeForSelectionAndScrollingChanges(textControlLifetime, editor, textControlId, textControl, textControlDisposable)
  }

  /**
   * The selection and caret listeners go through the disposable. The visible-area listener is
   * added without one, so it is removed explicitly on termination, together with the synchronizer
   * key and after onTextControlClosed.
   */
  protected open fun subscribeForSelectionAndScrollingChanges(textControlLifetime: Lifetime, editor: EditorImpl, textControlId: TextControlId, textControl: TextControlModel, textControlDisposable: Disposable) {
    val editorSynchronizer = createEditorContributor(textControlLifetime, editor, textControlId, textControl, textControlDisposable)

    editor.selectionModel.addSelectionListener(editorSynchronizer, textControlDisposable)
    editor.caretModel.addCaretListener(editorSynchronizer, textControlDisposable)
    editor.scrollingModel.addVisibleAreaListener(editorSynchronizer)
    editor.putUserData(textControlSynchronizerKey, editorSynchronizer)

    textControlLifetime.onTermination {
      onTextControlClosed(editor)
      editor.putUserData(textControlSynchronizerKey, null)
      editor.scrollingModel.removeVisibleAreaListener(editorSynchronizer)
    }
  }

  protected open fun createEditorContributor(textControlLifetime: Lifetime, editor: Editor, textControlId: TextControlId, textControl: TextControlModel, textControlDisposable: Disposable): EditorSynchronizer {

    // The suppressor's release is advised for the control's lifetime. On release, the synchronizer
    // flushes the changes it held back.
    val suppressor = Suppressor()

    val editorSynchronizer = FrontendEditorSynchronizer(project, textControlLifetime, editor, textControlId, textControl, suppressor)
    suppressor.onRelease(textControlLifetime, editorSynchronizer::flushSuppressedChanges)

    // Selection and scrolling sent from the backend are applied to the editor through the
    // synchronizer, which also listens to document edits.
    textControl.selection.advise(textControlLifetime, SelectionAdvice(editorSynchronizer))

    editor.document.addDocumentListener(editorSynchronizer, textControlDisposable)

    textControl.scrolling.advise(textControlLifetime, ScrollingAdvice(editorSynchronizer))

    return editorSynchronizer
  }

  /**
   * If the editor holds either the current or the last focus, both sessions are cleared. The
   * editor must still carry its id key, otherwise this throws. Its openedEditors entry and id key
   * are then removed.
   */
  protected open fun onTextControlClosed(editor: Editor) {

    if (editor == tryGetLastFocusedEditor() || editor == tryGetFocusedEditor()) {
      if (logger.isTraceEnabled) logger.trace("'onEditorClosed' callback clears focused textControl session (id was ${focusedTextControl.value?.toDebugString()}).")

      focusedTextControlSession.set(null)
      lastFocusedTextControlSession.set(null)
    }

    val textControlId = editor.getUserData(textControlIdKey) ?: throw IllegalArgumentException("Closing TextControl without editor key")
    logger.info("Closing ${textControlId.toDebugString()} ...")
    if (_openedEditors.containsKey(textControlId)) {
      _openedEditors.remove(textControlId)
    }
    editor.putUserData(textControlIdKey, null)
  }

  /**
   * Returns null when nothing is focused or the focused control has no subscribed editor here.
   */
  fun tryGetFocusedEditor(): Editor? {
    val textControlId = getFocusedTextControlId()
    return if (textControlId != null) _openedEditors[textControlId] else null
  }

  /**
   * Looks the last focused id up among subscribed editors. It is null when no control was focused
   * or its editor is gone.
   */
  fun tryGetLastFocusedEditor(): Editor? {
    val id = lastFocusedTextControlSession.value?.id
    return if (id != null) _openedEditors[id] else null
  }

  fun tryGetEditor(textControlId: TextControlId): Editor? {
    return _openedEditors[textControlId]
  }

  protected fun getFocusedTextControlId(): TextControlId? {
    return focusedTextControlSession.value
  }

  /**
   * Ignored while syncing from the backend. The id comes from the given editor, or else from the
   * focus owner or the selected editor. The session is written under updateFromFrontend and only
   * when the value differs, so the init handler just refreshes lastFocused.
   */
  fun syncFocusedEditor(editor: Editor? = null) {
    if (syncingFromBackend) {
      if (logger.isTraceEnabled) logger.trace("Ignore any 'syncFocusEditor' calls under syncFromBackend mode.")

      return
    }

    // If a focused editor is given, take its id
    val textControlId = editor?.getUserData(textControlIdKey) ?: findFocusedTextControlId()
    if (textControlId == null) {
      val application = ApplicationManager.getApplication()
      if (!application.isUnitTestMode) {
        logger.info("trying to sync the focus, but couldn't get one from the frontend. Current focus owner is ${FocusManagerImpl.getInstance().focusOwner}")
      }
      return
    }
    updateFromFrontend {
      if (focusedTextControl.value != textControlId) {
        if (logger.isTraceEnabled) logger.trace("'syncFocusedEditor' refreshes session with id: ${textControlId.toDebugString()}.")

        focusedTextControlSession.set(textControlId)
      }
    }
  }

  /**
   * Outside unit tests, an editor component that owns focus wins. If that editor belongs to
   * another project, the result is null with no fallback. Otherwise the selected text editor's id
   * is used.
   */
  private fun findFocusedTextControlId(): TextControlId? {
    var textControlId: TextControlId? = null

    val application = ApplicationManager.getApplication()
    if (!application.isUnitTestMode) {
      val focusOwner = FocusManagerImpl.getInstance().focusOwner
      if (focusOwner is EditorComponentImpl) {
        if (focusOwner.editor.project != project) {
          return null
        }
        textControlId = focusOwner.editor.getUserData(textControlIdKey)
        if (logger.isTraceEnabled) logger.trace("::findFocusedTextControlId returns focused owner `${textControlId?.toDebugString()}`.")
      }
    }

    if (textControlId == null) {
      val selectedTextEditor = FileEditorManager.getInstance(project).selectedTextEditor
      textControlId = selectedTextEditor?.getUserData(textControlIdKey)
      if (logger.isTraceEnabled) logger.trace("::findFocusedTextControlId returns selected editor (instead of focused one) `${textControlId?.toDebugString()}`.")
    }

    return textControlId
  }

  /**
   * ensureDocumentIsBound may be deferred until a running command finishes. In that case the
   * optional focus sync runs before the rebinding happens.
   */
  protected open fun ensureEditorIsBound(editor: Editor, editableEntityId: EditableEntityId, forceSyncFocusedEditor: Boolean) {
    ensureDocumentIsBound(editor, editableEntityId)

    if (forceSyncFocusedEditor)
      syncFocusedEditor()
  }

  /**
   * This interface entry point always forces a focus sync after binding.
   */
  override fun ensureEditorIsBound(editor: Editor, editableEntityId: EditableEntityId) {
    logger.trace("ensureEditorIsBound")
    ensureEditorIsBound(editor, editableEntityId, true)
  }

  /**
   * Unregisters the editor's document if the editor is bound, then binds the editor again through
   * the normal path, including the policy check.
   */
  fun rebindEditor(editor: Editor) {
    logger.trace("rebindEditor API...")
    val textControlId = editor.getTextControlId()
    val editableEntityCollection = editor.getUserData(editorsKey)
    if (textControlId != null && editableEntityCollection != null) {
      FrontendDocumentHost.getInstance(project).unregisterDocument(editableEntityCollection, textControlId.documentId)
    }
    bindEditor(editor)
  }

  /**
   * Returns early when the editor is already bound to the same file. Otherwise a stale document is
   * unregistered, and every known editor that has no id key is bound again. An editor that was
   * never bound skips the unregistering.
   */
  protected open fun doEnsureDocumentIsBound(targetEditor: Editor, editableEntityId: EditableEntityId) {
    val textControlId = targetEditor.getTextControlId()
    if (logger.isTraceEnabled) logger.trace("ensureDocumentIsBound for `${textControlId?.toDebugString()}` with $editableEntityId")

    val editableEntityCollection = targetEditor.getUserData(editorsKey)

    // The set is copied before unregistering, so later changes to openedEditors do not change
    // which editors are visited.
    val editorsToRebind = _openedEditors.values.toHashSet()
    editorsToRebind.add(targetEditor)

    if (textControlId != null && editableEntityCollection != null) {
      if (isSameDocument(textControlId, targetEditor, editableEntityId))
        return

      logger.trace("unregistering underlying document cause it's out of date.")
      FrontendDocumentHost.getInstance(project).unregisterDocument(editableEntityCollection, textControlId.documentId)
    }
    for (editorToRebind in editorsToRebind) {
      if (editorToRebind.getUserData(textControlIdKey) == null) {
        logger.trace("rebinding associated editor $editorToRebind")
        bindEditor(editorToRebind)
      }
    }
  }

  protected open fun ensureDocumentIsBound(targetEditor: Editor, editableEntityId: EditableEntityId) {
    logger.trace("scheduling ensureDocumentIsBound...")

    // When a command is running, the work waits for the next command to finish. The listener
    // removes itself in finally, so it runs once even if binding throws.
    val commandProcessor = CommandProcessor.getInstance() as CommandProcessorEx
    if (commandProcessor.currentCommand != null) {
      logger.trace("ensureDocumentIsBound ensureDocumentIsBound...")
      val listener = object : CommandListener {
        override fun commandFinished(event: CommandEvent) {
          try {
            doEnsureDocumentIsBound(targetEditor, editableEntityId)
          } finally {
            commandProcessor.removeCommandListener(this)
          }
        }
      }
      commandProcessor.addCommandListener(listener)
    } else {
      doEnsureDocumentIsBound(targetEditor, editableEntityId)
    }
  }

  /**
   * Compares the bound id's file path with the editor document's file as java.io.File values. A
   * document without a virtual file never matches.
   */
  protected open fun isSameDocument(textControlId: TextControlId, editor: Editor, editableEntityId: EditableEntityId): Boolean {
    val boundFile = textControlId.documentId.filePath.toIOFile()
    val actualEditorFile = FileDocumentManager.getInstance().getFile(editor.document)
    if (actualEditorFile != null) {
      val actualIOFile = VfsUtil.virtualToIoFile(actualEditorFile)
      if (actualIOFile == boundFile) {
        return true
      }
    }
    return false
  }

  /**
   * Must be called on the dispatch thread. The flag is reset in finally, so an exception in the
   * block does not leave it set.
   */
  protected fun updateFromFrontend(block: () -> Unit) {
    try {
      ApplicationManager.getApplication().assertIsDispatchThread()
      updatingFromFrontend = true
      block()
    }
    finally {
      updatingFromFrontend = false
    }
  }

  @Deprecated("This API is deprecated", ReplaceWith("lastFocusedTextControl.viewNotNull"))
  fun withLastFocusedTextControl(lifetime: Lifetime, handler: (Lifetime, TextControlId, LastFocusedTextControl) -> Unit) = lastFocusedTextControl.viewNotNull(lifetime, WithLastFocusedTextControlHandler(handler))

  /**
   * Only controls with a subscribed editor contribute. An unknown document gives an empty list.
   */
  fun getAllEditors(editableEntityId: EditableEntityId): List<Editor> = FrontendDocumentHost.getInstance(project)
    .tryGetEditableEntity(editableEntityId)
    ?.textControls
    ?.entries
    ?.mapNotNull { tryGetEditor(it.key) }
    .orEmpty()

  /**
   * Null when the control has no subscribed editor.
   */
  open fun tryGetSynchronizer(id: TextControlId): EditorSynchronizer? {
    return tryGetEditor(id)?.getEditorSynchronizer()
  }

  /**
   * Looks the control up in the document's model through FrontendDocumentHost, not in
   * openedEditors, so unopened controls are found too.
   */
  fun tryGetTextControlModel(textControlId: TextControlId): TextControlModel? {
    return FrontendDocumentHost.getInstance(project).tryGetEditableEntity(textControlId.documentId)?.textControls?.get(textControlId)
  }

  companion object {
    /**
     * An editor carrying this key counts as bound. Its presence blocks re-registration, and its
     * absence marks the editor for rebinding in doEnsureDocumentIsBound.
     */
    val textControlIdKey = Key<TextControlId>("TextControlModelIdKey")
    private val editorClosingKey = Key<Boolean>("FrontendTextControlHost.editorClosing")
    val textControlSynchronizerKey = Key<EditorSynchronizer>("FrontendEditorSynchronizer")

    val projectModelIdKey: Key<Int> = Key("ProjectModelIdKey")
    val editorsKey: Key<EditableEntityCollection> = Key("rider.EditableEntityCollectionKey")
    /**
     * Read from the document, not the editor. bindEditor falls back to "file" when it is absent.
     */
    val editableEntityIdProtocolKey: Key<String> = Key("EditableEntityIdProtocol")

    /**
     * Consulted by shouldBind.
     */
    val BINDING_POLICY_EP : ExtensionPointName<FrontendTextControlBindingPolicy > = ExtensionPointName.create("com.intellij.rdclient.textControlBindingPolicy")

    internal val logger = Logger.getInstance(FrontendTextControlHost::class.java)

    /**
     * Null for a null project or when the project's ITextControlHost is not this class.
     */
    fun tryGetInstance(project: Project?): FrontendTextControlHost? {
      return project?.getComponent(ITextControlHost::class.java) as? FrontendTextControlHost
    }
    /**
     * Throws if tryGetInstance returns null.
     */
    fun getInstance(project: Project): FrontendTextControlHost {
      return tryGetInstance(project)!!
    }
  }

  class MyFileEditorManagerListener : FileEditorManagerListener {
    /**
     * Forwards the selection change to the host of the event's project. getInstance throws if the
     * project has no such host.
     */
    override fun selectionChanged(event: FileEditorManagerEvent) {
      val project = event.manager.project
      getInstance(project).selectionChanged(event)
    }
  }

  class MyEditorFactoryListener : EditorFactoryListener {
    /**
     * Editors without a project, or whose project has no host of this type, are ignored.
     */
    override fun editorCreated(event: EditorFactoryEvent) {
      val editor = event.editor
      val host = tryGetInstance(editor.project)
      host?.editorCreated(event)
    }

    override fun editorReleased(event: EditorFactoryEvent) {
      val editor: Editor = event.editor
      val host = tryGetInstance(editor.project)
      host?.editorReleased(event)
    }
  }

  /**
   * focusGained writes the session under updateFromFrontend, so the init handler only updates
   * lastFocused. focusLost writes null, which that non-null handler does not react to. Both do
   * nothing while syncing from the backend.
   */
  private class RemDevTextControlFocusListener(private val host: FrontendTextControlHost, private val textControlId: TextControlId, private val textControlLifetime: Lifetime): FocusChangeListener {
    override fun focusGained(editor: Editor) {
      ApplicationManager.getApplication().assertIsDispatchThread()
      val logger = FrontendTextControlHost.logger
      if (host.syncingFromBackend) {
        if (logger.isTraceEnabled) logger.trace("Ignore any focusGained events under syncFromBackend mode.")
        return
      }

      if (logger.isTraceEnabled) logger.trace("'focusGained' callback for editor with id: ${textControlId.toDebugString()}.")
      host.updateFromFrontend {
        host.focusedTextControlSession.set(textControlId)
      }

      if (logger.isTraceEnabled) logger.trace("Current focusedTextControl model id is ${host.focusedTextControlSession.value?.toDebugString()}")
    }

    override fun focusLost(editor: Editor) {
      val logger = FrontendTextControlHost.logger
      if (host.syncingFromBackend) {
        if (logger.isTraceEnabled) logger.trace("Ignore any focusLost events under syncFromBackend mode.")
        return
      }

      if (logger.isTraceEnabled) logger.trace("Focus was lost for editor with id: ${textControlId.toDebugString()}.")
      host.focusedTextControlSession.set(null)
    }

  }

  /**
   * Views the text controls of each document: an opened editor is subscribed to its text control
   * for that control's lifetime.
   */
  private class DocumentsViewHandler(private val host: FrontendTextControlHost, private val editors: EditableEntityCollection) :
    (Lifetime, EditableEntityId, EditableEntity) -> Unit {
    /**
     * Opens editors without activating them. A control whose file cannot be opened stays without
     * an editor and is not subscribed.
     */
    override fun invoke(lifetime: Lifetime, editableEntityId: EditableEntityId, editableEntity: EditableEntity) {
      editableEntity.textControls.view(lifetime) { textControlLifetime, textControlId, textControl ->
        val editor = host.ensureEditorOpened(editableEntityId, false, textControlId.kind) ?: return@view
        host.subscribeForEditor(textControlLifetime, textControlId, textControl, editors, editor)
      }
    }
  }

  /**
   * Editors that stopped being visible report it first, then the newly visible ones.
   */
  private object VisibleEditorsChangeHandler : (VisibleEditorsChange) -> Unit {
    /**
     * Example: last [A, B] and new [B, C] make A invisible, then B and C visible. An editor that
     * stays visible is reported visible again.
     */
    override fun invoke(change: VisibleEditorsChange) {
      change.lastVisible.filter { it !in change.newVisible }.forEach { it.getEditorSynchronizer()?.setVisible(false) }
      change.newVisible.forEach { it.getEditorSynchronizer()?.setVisible(true) }
    }
  }

  private class SelectionChangedBlock(private val visibleEditorsChange: Property<VisibleEditorsChange>, private val editors: List<Editor>) : () -> Unit {
    override fun invoke() {
      // The previous newVisible list becomes lastVisible, so each change compares against the
      // selection just before it.
      visibleEditorsChange.set(VisibleEditorsChange(visibleEditorsChange.value.newVisible, editors))
    }
  }

  /**
   * This handler, like the indent-size and use-tab ones below it, ignores the value it receives
   * and reruns syncSettings.
   */
  private class TabSizeAdvice(private val syncSettings: () -> Unit) : (Int) -> Unit {
    override fun invoke(tabSize: Int) = syncSettings()
  }

  private class IndentSizeAdvice(private val syncSettings: () -> Unit) : (Int) -> Unit {
    override fun invoke(indentSize: Int) = syncSettings()
  }

  private class UseTabAdvice(private val syncSettings: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(useTab: Boolean) = syncSettings()
  }

  /**
   * Writes the new margin straight into this editor's settings.
   */
  private class RightMarginAdvice(private val editor: Editor) : (Int) -> Unit {
    override fun invoke(rightMargin: Int) = editor.settings.setRightMargin(rightMargin)
  }

  /**
   * Forwards selection changes from the backend to the editor's synchronizer.
   */
  private class SelectionAdvice(private val synchronizer: EditorSynchronizer) : (SelectionRangeWithVersion) -> Unit {
    override fun invoke(selection: SelectionRangeWithVersion) = synchronizer.receiveSelection(selection)
  }

  /**
   * Forwards scrolling requests from the backend to the editor's synchronizer.
   */
  private class ScrollingAdvice(private val synchronizer: EditorSynchronizer) : (ScrollingInfo) -> Unit {
    override fun invoke(scrolling: ScrollingInfo) = synchronizer.receiveScrollingRequest(scrolling)
  }

  /**
   * Opens the file's text editor as a command; the editor comes out through [editor].
   */
  private class EnsureEditorOpenedCommand(
    private val host: FrontendTextControlHost,
    private val location: TextControlLocation,
    private val file: VirtualFile,
    private val editor: Ref<Editor?>,
    private val editableEntityId: EditableEntityId,
    private val activate: Boolean
  ) : Runnable {
    /**
     * Runs inside the command started by ensureEditorOpened. The Ref holds null if no text editor
     * opened.
     */
    override fun run() {
      editor.set(host.openTextEditor(editableEntityId, file, activate))
    }
  }
}
