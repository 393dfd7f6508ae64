@file:JvmName("TreeGridUserObjectKt")

package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import javax.swing.tree.DefaultMutableTreeNode

/**
 * Every node must hold a TreeGridUserObject. Any other user object, or null, throws.
 */
fun DefaultMutableTreeNode.treeGridUserObject() = (this.userObject as TreeGridUserObject)
