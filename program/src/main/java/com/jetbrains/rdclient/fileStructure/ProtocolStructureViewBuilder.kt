/*
 * Picks the structure view model: ProtocolStructureViewModel needs both an editor and its project,
 * and any other case gets an empty model.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.editor.Editor

class ProtocolStructureViewBuilder() : TreeBasedStructureViewBuilder() {
    override fun createStructureViewModel(editor: Editor?): StructureViewModel {
        if (editor != null && editor.project != null) {
            return ProtocolStructureViewModel(editor, editor.project!!)
        }
        return EmptyStructureViewModel()
    }

    /**
     * With the root hidden, its children appear as the top level.
     */
    override fun isRootNodeShown(): Boolean = false
}
