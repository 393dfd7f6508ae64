@file:JvmName("BackendDelegatingActionKt")

package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.jetbrains.rdclient.services.IdeBackend

/**
 * Returns null when the context has no project or the project has no backend. Otherwise the first
 * bean matching both the action id and the backend kind wins, and later matches are ignored.
 */
fun findCustomization(dataContext: DataContext, frontendActionId: String): BackendDelegatingActionCustomization? {
  val project = dataContext.getData(PlatformDataKeys.PROJECT)
  val ideBackend = if (project == null) null else IdeBackend.tryGetInstance(project)

  return ideBackend?.let {
    BackendDelegatingAction.EP_NAME.extensions.firstOrNull {
      bean -> bean.actionId == frontendActionId &&
              bean.backendKind == ideBackend.kind
    }?.action
  }
}
