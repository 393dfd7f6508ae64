// Stand-in for the IDE host's rename handler registry, an application service: the first of the
// host's `renameHandler` extensions that renames in the context.
package com.intellij.refactoring.rename

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName

open class RenameHandlerRegistry {
  open fun hasAvailableHandler(dataContext: DataContext): Boolean = EP_NAME.extensionList.any { it.isRenaming(dataContext) }

  open fun getRenameHandler(dataContext: DataContext): RenameHandler? = EP_NAME.extensionList.firstOrNull { it.isRenaming(dataContext) }

  companion object {
    private val EP_NAME = ExtensionPointName.create<RenameHandler>("com.intellij.renameHandler")

    @JvmStatic fun getInstance(): RenameHandlerRegistry = ApplicationManager.getApplication().getService(RenameHandlerRegistry::class.java)
  }
}
