/*
 * Supplies the RdDataConstant list stored in a data context under BECONTROLS_CONSTANTS, returning
 * an empty list when it is absent or not a List.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rider.model.RdDataConstant

class BeControlsConstantProvider : FrontendDataConstantProvider {
  companion object {
    val dataId = "BECONTROLS_CONSTANTS"
  }

  override fun getDataConstants(dataContext: DataContext): List<RdDataConstant> {
    return dataContext.getData(dataId) as? List<RdDataConstant> ?: emptyList()
  }
}
