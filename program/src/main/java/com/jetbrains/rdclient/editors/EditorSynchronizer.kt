/*
 * Combines editor caret, selection and visible-area listening with tab and indent settings, a
 * version, a suppressor, and handlers that apply incoming selection and scrolling changes.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.jetbrains.rider.model.RdAbstractEditorVersion
import com.jetbrains.rider.model.RdCaretModelChange
import com.jetbrains.rider.model.ScrollingInfo

interface EditorSynchronizer : CaretListener, SelectionListener, VisibleAreaListener {
    fun setVisible(value: Boolean)
    fun getTabSize() : Int?
    fun getIndentSize() : Int?
    fun getUseTab() : Boolean?
    val suppressor : Suppressor
    val version : RdAbstractEditorVersion
    /**
     * Throws by default, so resetting works only where an implementer overrides it.
     */
    fun resetVersion(v : RdAbstractEditorVersion) {
        throw UnsupportedOperationException()
    }

    fun receiveSelection(change: RdCaretModelChange)
    fun receiveScrollingRequest(request: ScrollingInfo)
}
