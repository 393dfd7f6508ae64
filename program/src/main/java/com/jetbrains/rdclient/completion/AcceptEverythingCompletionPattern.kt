/*
 * Matches everything: both accepts overloads return true without looking at the object or context,
 * and the class acts as its own initial condition.
 */
package com.jetbrains.rdclient.completion

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.ElementPatternCondition
import com.intellij.patterns.InitialPatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class AcceptEverythingCompletionPattern : InitialPatternCondition<PsiElement>(PsiElement::class.java), ElementPattern<PsiElement> {
  override fun accepts(o: Any?): Boolean = true
  override fun accepts(o: Any?, context: ProcessingContext): Boolean = true

  /**
   * Built once with this object as its initial condition, so getCondition returns the same
   * instance on every call.
   */
  private val myCondition: ElementPatternCondition<PsiElement> = ElementPatternCondition(this)
  override fun getCondition(): ElementPatternCondition<PsiElement> = myCondition
}
