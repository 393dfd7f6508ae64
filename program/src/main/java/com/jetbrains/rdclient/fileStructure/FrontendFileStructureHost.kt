/*
 * Builds a structure-view tree from the flat code structure nodes the backend sends and publishes
 * it through structureTree. Each batch is cached per backend. Non-empty batches are converted at
 * once, and the cached batch is converted again when focus moves to a text control showing the
 * same document. stateChanged mirrors Structure tool window visibility into the backend model.
 * loadStructure briefly sets that flag and waits for nodes while the window is hidden.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.codeInsight.hint.ShowContainerInfoHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rdclient.util.idea.syncWaitUntilChanged
import com.jetbrains.rider.model.CodeStructureTreeModel
import com.jetbrains.rider.model.CodeStructureTreeNode
import com.jetbrains.rider.model.CodeStructureTreeNodes
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.codeStructureTreeModel

import java.awt.EventQueue
import java.time.Duration

class FrontendFileStructureHost(project: Project) : LifetimedProjectComponent(project) {

  companion object {
    fun getInstance(project: Project): FrontendFileStructureHost {
      return project.getComponent(FrontendFileStructureHost::class.java)!!
    }
  }

  /**
   * Latest batch per backend, stored even when its node list is empty; the focus listener reads it
   * to rebuild the tree without waiting for a new batch.
   */
  private val lastStructureData = mutableMapOf<IdeBackend, CodeStructureTreeNodes>()

  init {
    val ideBackend = IdeBackend.getInstance(project)

    // The check runs later on the application's event queue, not during construction. If the
    // backend does not report being opened in a solution, StructureViewInSolutionOnlyException is
    // thrown there.
    ApplicationManager.getApplication().invokeLater {
      run {
        if (!ideBackend.isOpenedInSolution.valueOrNull!!) {
          throw StructureViewInSolutionOnlyException()
        }
      }
    }

    ideBackend.solution.codeStructureTreeModel.treeNodes.advise(componentLifetime) { (fileId, treeNodes) ->
      lastStructureData[ideBackend] = CodeStructureTreeNodes(fileId, treeNodes)
      // An empty batch still replaces the cache but leaves the published tree unchanged.
      if (treeNodes.isNotEmpty()) {
        updateFileStructureModel(ideBackend, treeNodes, fileId)
      }
    }

    // The cached nodes are rebuilt when the newly focused control shows the file they belong to.
    FrontendTextControlHost.getInstance(project).lastFocusedTextControl
      .adviseNotNull(componentLifetime) { control ->
        lastStructureData[ideBackend]?.takeIf { it.fileId == control.id.documentId }?.let { nodes ->
          updateFileStructureModel(ideBackend, nodes.treeNodes, nodes.fileId)
        }
      }
  }

  /**
   * Holds no value until the first update; each update sets a newly built root instead of changing
   * the previous one.
   */
  val structureTree: IOptProperty<ProtocolStructureViewTreeElement> = OptProperty()

  /**
   * Called from FrontendFileStructureToolWindowManagerListener. Does nothing until the Structure
   * tool window is registered, then copies its visibility into the backend model's
   * toolWindowVisible flag.
   */
  internal fun stateChanged(toolWindowManager: ToolWindowManager) {
    val structureWindow = toolWindowManager.getToolWindow(ToolWindowId.STRUCTURE_VIEW) ?: return

    IdeBackend.getInstance(project).codeStructureTreeModel.toolWindowVisible.set(structureWindow.isVisible)
  }

  /**
   * Does nothing if no editor is focused, a container info hint is shown or the tool window is already visible.
   * Otherwise marks the tool window visible, waits up to 5 seconds for the tree nodes to change and hides it again.
   */
  fun loadStructure() {
    val editor = FrontendTextControlHost.getInstance(project).tryGetFocusedEditor() ?: return
    if (ShowContainerInfoHandler.getProcessedHint(editor) != null) return
    val ideBackend = IdeBackend.getInstance(project)
    if (ideBackend.codeStructureTreeModel.toolWindowVisible.hasTrueValue) return

    ideBackend.codeStructureTreeModel.toolWindowVisible.set(true)
    syncWaitUntilChanged(ideBackend.codeStructureTreeModel.treeNodes, Duration.ofSeconds(5), false)
    ideBackend.codeStructureTreeModel.toolWindowVisible.set(false)
  }

  private fun updateFileStructureModel(
    ideBackend: IdeBackend,
    treeNodes: List<CodeStructureTreeNode>,
    viewEntityId: EditableEntityId
  ) {
    // init structureTree model with fake loading element
    val fakeData =
      CodeStructureTreeNode(
        index = 0,
        children = listOf(),
        isSelectable = false,
        elementIcon = 0,
        stateIcon = 0,
        nodeName = "loading",
        nodeValueTypeName = null,
        consoleName = null
      )

    val structureTree: ProtocolStructureViewTreeElement = ProtocolStructureViewTreeElement(
      null,
      fakeData,
      arrayOf(),
      project = project,
      editableEntityId = null,
      parent = null
    )
    // Node 0 of the batch is only a container. The placeholder takes node 0's children, and the
    // element built for node 0 is dropped.
    structureTree.editableEntityId = viewEntityId
    structureTree.children =
      if (treeNodes.isEmpty()) arrayOf()
      else processTree(
        treeModel = ideBackend.solution.codeStructureTreeModel,
        list = treeNodes,
        index = 0,
        entityId = viewEntityId,
        parent = null
      )
        .children

    // Only publishing happens on the AWT event queue; the tree is built on the calling thread. The
    // qualified this is needed because the local structureTree shadows the property.
    EventQueue.invokeLater {
      this@FrontendFileStructureHost.structureTree.set(structureTree)
    }
  }


  /**
   * Nodes arrive as a flat list whose children are indices into that list. For list [A with
   * children [1, 2], B, C] and index 0, the result is A with children B and C, each with parent A.
   */
  private fun processTree(
    treeModel: CodeStructureTreeModel,
    list: List<CodeStructureTreeNode>,
    index: Int,
    entityId: EditableEntityId,
    parent: ProtocolStructureViewTreeElement?
  ): ProtocolStructureViewTreeElement {
    val currentTree =
      ProtocolStructureViewTreeElement(
        codeTree = treeModel,
        protocolTreeNode = list[index],
        children = emptyArray(),
        project = project,
        editableEntityId = entityId,
        parent = parent
      )

    currentTree.children = list[index]
      .children
      .map {
        processTree(
          treeModel = treeModel,
          list = list,
          index = it,
          entityId = entityId,
          parent = currentTree
        )
      }
      .toTypedArray()

    return currentTree
  }
}
