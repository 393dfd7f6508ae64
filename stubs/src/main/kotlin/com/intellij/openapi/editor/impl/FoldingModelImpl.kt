// Stand-in for the IDE host's folding model implementation.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldingModel

class FoldingModelImpl(editor: Editor) : FoldingModel(editor)
