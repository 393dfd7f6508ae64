// Stand-in for the IDE host API's structure view builders: the structureViewBuilder beans and the
// tree-based builder that makes a structure model for an editor.
package com.intellij.ide.structureView

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.KeyedLazyInstanceEP

interface StructureViewBuilder {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<KeyedLazyInstanceEP<StructureViewBuilder>>("com.intellij.structureViewBuilder")
  }
}

abstract class TreeBasedStructureViewBuilder : StructureViewBuilder {
  abstract fun createStructureViewModel(editor: Editor?): StructureViewModel
  open fun isRootNodeShown(): Boolean = true
}
