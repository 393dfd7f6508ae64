/*
 * Wraps one backend code-structure node as a structure-view element that supplies display text and
 * icon, forwards navigation to the backend, and exposes children and offset for the model's caret
 * lookup. The children array is a var so the model can swap in a newly arrived tree under the same
 * root object.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.CodeStructureNavigateTo
import com.jetbrains.rider.model.CodeStructureTreeModel
import com.jetbrains.rider.model.CodeStructureTreeNode
import com.jetbrains.rider.model.EditableEntityId

import javax.swing.Icon

class ProtocolStructureViewTreeElement(
  val codeTree: CodeStructureTreeModel?,
  val protocolTreeNode: CodeStructureTreeNode,
  var children: Array<ProtocolStructureViewTreeElement>,
  val project: Project,
  var editableEntityId: EditableEntityId?,
  val parent: ProtocolStructureViewTreeElement?
) : StructureViewTreeElement {

  /**
   * Built once at construction, so a later change to editableEntityId does not reach this fake
   * element.
   */
  val myFakePsiNode = ProtocolFileStructureFakePsiElement(protocolTreeNode, this, project, editableEntityId)
  val iconHost = FrontendIconHost.getInstance(project)

  override fun getPresentation(): ItemPresentation = object : ItemPresentation {
    override fun getPresentableText(): String? = protocolTreeNode.name
    override fun getLocationString(): String? = ""
    override fun getIcon(unused: Boolean): Icon? = protocolTreeNode.icon?.let { iconHost.toIdeaIcon(it) }
  }

  /**
   * Returns a copy, so callers cannot change this element's own array; the cast only widens the
   * static element type.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getChildren(): Array<TreeElement> = children.copyOf() as Array<TreeElement>
  /**
   * The model's caret lookup compares this against the caret offset to pick the child to descend
   * into.
   */
  val offset: Int
    get() = protocolTreeNode.offset

  override fun navigate(requestFocus: Boolean) {
    // Navigation goes to the backend by node id. It does nothing when codeTree is null, as for the
    // loading placeholder root.
    codeTree?.navigateTo?.fire(CodeStructureNavigateTo(protocolTreeNode.id, requestFocus))
  }

  override fun canNavigate(): Boolean = protocolTreeNode.navigable
  override fun canNavigateToSource(): Boolean = protocolTreeNode.navigable
  /**
   * This fake node is also what the model reports as the current editor element.
   */
  override fun getValue(): Any? = myFakePsiNode
}
