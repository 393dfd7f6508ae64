// Stand-in for the IDE host API's per-language structure view factory.
package com.intellij.lang

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.psi.PsiFile

interface PsiStructureViewFactory {
  fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder?
}
