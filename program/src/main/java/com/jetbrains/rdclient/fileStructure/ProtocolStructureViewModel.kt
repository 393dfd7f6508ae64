/*
 * Supplies the structure view for one editor from a code-structure tree that a backend host sends.
 * The root element is kept in the editor's user data and starts as a "loading" placeholder. On
 * construction the model subscribes to the host's tree updates within a nested project lifetime,
 * then asks the host to load. Updates for this editor's file replace the root's children and
 * notify model listeners. While any position listener is registered, caret moves are mapped to the
 * deepest structure element at the caret, and dispose ends the subscription and drops all
 * listeners.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.FileEditorPositionListener
import com.intellij.ide.structureView.ModelListener
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.Grouper
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.CodeStructureTreeNode

class ProtocolStructureViewModel(
  val fileEditor: Editor,
  val project: Project
) : StructureViewModel, StructureViewModel.ElementInfoProvider, StructureViewModel.ExpandInfoProvider {
  companion object {
    /**
     * The root is stored on the Editor rather than in a field, so every model built for the same
     * editor reads and fills the same root element.
     */
    val structureTreeKey: Key<ProtocolStructureViewTreeElement> = Key("structureTreeKey")
  }

  /**
   * The `!!` throws if the project has no such component.
   */
  val myStructureHost: FrontendFileStructureHost = project.getComponent(FrontendFileStructureHost::class.java)!!
  /**
   * Terminated in dispose, which ends the structure-tree subscription made in init.
   */
  val myLifetimeDef: LifetimeDefinition = project.defineNestedLifetime()

  val myModelListeners: HashSet<ModelListener> = HashSet()
  val myEditorPositionListeners: HashSet<FileEditorPositionListener> = HashSet()
  /**
   * Non-null only while at least one position listener is registered.
   */
  var myEditorCaretListenerDisposable: Disposable? = null

  var myCurrentEditorElement: Any? = null

  /**
   * A plus sign is shown exactly when the element has no children to be a leaf.
   */
  override fun isAlwaysShowsPlus(element: StructureViewTreeElement?): Boolean = !isAlwaysLeaf(element)
  override fun isAlwaysLeaf(element: StructureViewTreeElement?): Boolean {
    return (element as ProtocolStructureViewTreeElement).children.isEmpty()
  }

  /**
   * Creates and stores the placeholder lazily on first access, so later calls return the same
   * instance until a tree update fills its children.
   */
  private fun rootElement(): ProtocolStructureViewTreeElement {
    val existing = fileEditor.getUserData(structureTreeKey)
    if (existing != null)
      return existing

    // Placeholder root until the structure arrives from the backend
    val created =
      ProtocolStructureViewTreeElement(null,
                                       CodeStructureTreeNode(0, listOf(), false, 0, 0, "loading", null, null),
                                       arrayOf(),
                                       project,
                                       null, null)
    fileEditor.putUserData(structureTreeKey, created)

    return created
  }

  private fun setRoot(value: ProtocolStructureViewTreeElement) = fileEditor.putUserData(structureTreeKey, value)

  private val myEditorCaretListener = object : CaretListener {
    override fun caretPositionChanged(e: CaretEvent) {
      // The multicaster delivers caret events from every editor, so events from other editors are
      // ignored.
      if (e.editor == fileEditor) {
        myCurrentEditorElement = findEditorElement(rootElement(), e.caret!!.offset)
        myEditorPositionListeners.forEach { l -> l.onCurrentElementChanged() }
      }
    }
  }

  override fun getCurrentEditorElement(): Any? {
    return findEditorElement(rootElement(), fileEditor.caretModel.offset)
  }

  // Descends into the child with the greatest offset not past the given one
  private fun findEditorElement(tree: ProtocolStructureViewTreeElement, offset: Int): Any? {
    val nearestChild = tree.children
      .filter { it.offset <= offset }
      .maxByOrNull { it.offset }

    return if (nearestChild != null) findEditorElement(nearestChild, offset) else tree.value
  }

  override fun addEditorPositionListener(listener: FileEditorPositionListener) {
    if (fileEditor != null) {
      // Only the first listener registers the caret listener, so one subscription serves all
      // position listeners.
      if (myEditorPositionListeners.isEmpty()) {
        myEditorCaretListenerDisposable = Disposer.newDisposable()
        EditorFactory.getInstance().eventMulticaster.addCaretListener(myEditorCaretListener, myEditorCaretListenerDisposable!!)
      }
    }
    myEditorPositionListeners.add(listener)
  }

  override fun removeEditorPositionListener(listener: FileEditorPositionListener) {
    myEditorPositionListeners.remove(listener)
    // Removing the last listener disposes the parent disposable, which unregisters the caret
    // listener.
    if (fileEditor != null && myEditorPositionListeners.isEmpty()) {
      Disposer.dispose(myEditorCaretListenerDisposable!!)
      myEditorCaretListenerDisposable = null
    }
  }

  override fun addModelListener(modelListener: ModelListener) {
    myModelListeners.add(modelListener)
  }

  override fun removeModelListener(modelListener: ModelListener) {
    myModelListeners.remove(modelListener)
  }

  override fun getRoot(): StructureViewTreeElement = rootElement()

  override fun dispose() {
    // Position listeners may still be registered at disposal, so the caret subscription is
    // released here too.
    if (myEditorCaretListenerDisposable != null)
      Disposer.dispose(myEditorCaretListenerDisposable!!)
    myLifetimeDef.terminate()
    myModelListeners.clear()
    myEditorPositionListeners.clear()
  }

  override fun shouldEnterElement(element: Any?): Boolean = true
  override fun getGroupers(): Array<Grouper> = arrayOf()
  /**
   * Elements are sorted alphabetically by presentation.
   */
  override fun getSorters(): Array<Sorter> = arrayOf(Sorter.ALPHA_SORTER)
  override fun getFilters(): Array<Filter> = arrayOf()

  override fun isAutoExpand(element: StructureViewTreeElement): Boolean {
    val element = element as ProtocolStructureViewTreeElement
    // Expands nodes with no icon, nodes with exactly one child, and nodes that appear in the code
    // tree's own node list.
    return (element.protocolTreeNode.icon == null || element.protocolTreeNode.children.size == 1) ||
           element.codeTree?.treeNodes?.valueOrNull?.treeNodes?.contains(element.protocolTreeNode) ?: false
  }

  override fun isSmartExpand(): Boolean = false

  init {
    myStructureHost.structureTree.advise(myLifetimeDef.lifetime) {
      val filePath = fileEditor.getTextControlId()?.documentId?.filePath
      // Drops updates for other files. If the editor has no text control id, only updates whose
      // entity path is also null pass.
      if (filePath != it.editableEntityId?.filePath) return@advise

      // Fills the existing root in place rather than storing a new one, so elements already handed
      // out stay attached to the shown root.
      rootElement().children = it.children
      myModelListeners.forEach { l -> l.onModelChanged() }
    }
    // Loading is requested after subscribing, so an update produced in response reaches the
    // handler above.
    myStructureHost.loadStructure()
  }
}
