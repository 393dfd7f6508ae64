/*
 * Turns the data context's editor into a single text-control constant keyed by the editor's text
 * control id.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.RdDataConstant
import com.jetbrains.rider.model.TextControlConstant

class EditorConstantProvider : FrontendDataConstantProvider {
  override fun getDataConstants(dataContext: DataContext): List<RdDataConstant> {
    // Without an editor in the context, the result is an empty list.
    return (dataContext.getData(CommonDataKeys.EDITOR) ?: return emptyList())
      .let { listOf(TextControlConstant(it.getTextControlId())) }
  }
}
