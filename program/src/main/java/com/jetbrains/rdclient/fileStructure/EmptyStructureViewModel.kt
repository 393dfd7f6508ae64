/*
 * A StructureViewModel with no content: it has no sorters, filters or groupers, never enters
 * elements and reports no current editor element. Listener registration, removal and dispose are
 * no-ops, so nothing is held and nothing needs releasing. The root is a single node with no
 * children, text, icon, value or navigation.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.FileEditorPositionListener
import com.intellij.ide.structureView.ModelListener
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.Grouper
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation

import javax.swing.Icon

class EmptyStructureViewModel : StructureViewModel {
    override fun addEditorPositionListener(listener: FileEditorPositionListener) {}

    override fun getSorters(): Array<Sorter> {
        return emptyArray()
    }

    override fun addModelListener(modelListener: ModelListener) {}

    override fun shouldEnterElement(element: Any?): Boolean {
        return false
    }

    override fun getFilters(): Array<Filter> {
        return emptyArray()
    }

    override fun getCurrentEditorElement(): Any? {
        return null
    }

    override fun removeModelListener(modelListener: ModelListener) {}

    override fun getRoot(): StructureViewTreeElement {
        // Each call builds a new anonymous root, so two getRoot calls return distinct objects. The
        // root serves as its own presentation, which is why getPresentation returns this and the
        // presentation methods below return null.
        return object : StructureViewTreeElement, ItemPresentation {
            override fun getChildren(): Array<TreeElement> {
                return emptyArray()
            }

            override fun getPresentation(): ItemPresentation {
                return this
            }

            override fun canNavigate(): Boolean {
                return false
            }

            override fun getValue(): Any? {
                return null
            }

            override fun canNavigateToSource(): Boolean {
                return false
            }

            override fun navigate(requestFocus: Boolean) {}

            override fun getPresentableText(): String? {
                return null
            }

            override fun getLocationString(): String? {
                return null
            }

            override fun getIcon(unused: Boolean): Icon? {
                return null
            }
        }
    }

    override fun getGroupers(): Array<Grouper> {
        return emptyArray()
    }

    override fun removeEditorPositionListener(listener: FileEditorPositionListener) {}

    override fun dispose() {}
}
