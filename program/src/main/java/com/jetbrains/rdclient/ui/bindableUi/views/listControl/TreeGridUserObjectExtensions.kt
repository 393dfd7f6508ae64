/*
 * Helpers for tree-grid nodes and lines; treeGridUserObject casts without a check, so it fails on
 * any node whose user object is not a TreeGridUserObject.
 */
@file:JvmName("TreeGridUserObjectKt")

package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import javax.swing.tree.DefaultMutableTreeNode

fun DefaultMutableTreeNode.treeGridUserObject() = (this.userObject as TreeGridUserObject)

/** The line's state for logs. */
fun BeTreeGridLine.propsToLog(): String =
  "columns=${columnElements.size}, enabled=${enabled.value}, visible=${visible.valueOrNull}"
