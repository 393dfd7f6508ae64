// Stand-in for the IDE host API's folding info: the PSI elements fold regions were made for; this
// host builds no PSI, so no region has one.
package com.intellij.codeInsight.folding.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.psi.PsiElement

class EditorFoldingInfo {
  private val elements = HashMap<FoldRegion, PsiElement>()

  fun getPsiElement(region: FoldRegion): PsiElement? = elements[region]
  fun removeRegion(region: FoldRegion) { elements.remove(region) }

  companion object {
    private val KEY = com.intellij.openapi.util.Key<EditorFoldingInfo>("EditorFoldingInfo")
    @JvmStatic fun get(editor: Editor): EditorFoldingInfo = editor.getUserData(KEY) ?: EditorFoldingInfo().also { editor.putUserData(KEY, it) }
  }
}
