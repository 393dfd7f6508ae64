/*
 * Pairs the editors visible before a change with those visible after it.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor

data class VisibleEditorsChange(val lastVisible: List<Editor>, val newVisible: List<Editor>)
