// Stand-in for the IDE host's usage view API: the presentation and settings of usage views, usage
// searchers and the usage of a PSI element the host finds.
package com.intellij.usages

import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.usages.rules.PsiElementUsage
import com.intellij.util.Processor

class UsageViewPresentation

class UsageViewSettings {
  var isSortAlphabetically = false

  companion object {
    @JvmStatic val instance = UsageViewSettings()
  }
}

interface UsageSearcher {
  fun generate(processor: Processor<in Usage>)
}

/** The host's usage of the element of a usage info. */
class UsageInfo2UsageAdapter(val usageInfo: UsageInfo) : PsiElementUsage {
  override fun getElement(): PsiElement = usageInfo.element!!
  override fun getPresentation(): UsagePresentation = object : UsagePresentation {
    override fun getText() = arrayOf(TextChunk(com.intellij.openapi.editor.markup.TextAttributes(), plainText))
    override fun getPlainText() = element.text ?: element.toString()
    override fun getIcon() = null
  }
  override fun isValid() = element.isValid
  override fun isReadOnly() = !element.isWritable
  override fun getLocation(): FileEditorLocation? = null
  override fun selectInEditor() {}
  override fun highlightInEditor() {}
  override fun navigate(requestFocus: Boolean) = element.navigate(requestFocus)
  override fun canNavigate() = element.canNavigate()
}
