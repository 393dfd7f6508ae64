/*
 * Each registered provider maps an action's data context to a list of data constants, and the
 * registry name locates the implementations.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.model.RdDataConstant

interface FrontendDataConstantProvider {
  fun getDataConstants(dataContext: DataContext): List<RdDataConstant>

  companion object {
    val EP_NAME =
      ExtensionPointName.create<FrontendDataConstantProvider>("com.intellij.ide.actions.frontendDataConstantProvider")
  }
}
