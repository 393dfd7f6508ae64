/*
 * Asks every registered provider in extension order and joins their lists into one, which is empty
 * when no provider exists.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rider.model.RdDataConstant

object FrontendDataContextManager {
  fun createDataContextModel(dataContext: DataContext): List<RdDataConstant> {
    return FrontendDataConstantProvider.EP_NAME
      .extensions
      .flatMap {
        it.getDataConstants(dataContext)
      }
  }
}
