// Stand-in for the IDE host API's highlight-usages handler: highlights the read and write usages
// its subclass found in the editor.
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.Consumer

/**
 * myFile is not kept as a field here, unlike the host's class, where subclasses can read it.
 */
abstract class HighlightUsagesHandlerBase<T : PsiElement>(protected val myEditor: Editor, myFile: PsiFile) {
  protected var myReadUsages: List<TextRange> = ArrayList()
  protected var myWriteUsages: List<TextRange> = ArrayList()

  abstract fun getTargets(): List<T>
  abstract fun selectTargets(targets: List<T>, selectionConsumer: Consumer<in List<T>>)
  abstract fun computeUsages(targets: List<T>)

  fun highlightUsages() {
    selectTargets(getTargets(), Consumer { targets ->
      computeUsages(targets)
      val markup = myEditor.markupModel
      myReadUsages.forEach { markup.addRangeHighlighter(EditorColors.SEARCH_RESULT_ATTRIBUTES, it.startOffset, it.endOffset, LAYER, HighlighterTargetArea.EXACT_RANGE) }
      myWriteUsages.forEach { markup.addRangeHighlighter(EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES, it.startOffset, it.endOffset, LAYER, HighlighterTargetArea.EXACT_RANGE) }
    })
  }

  companion object {
    const val LAYER = 5999
  }
}
