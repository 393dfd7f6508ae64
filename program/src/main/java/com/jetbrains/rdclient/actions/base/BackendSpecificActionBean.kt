/*
 * Extension bean tying an action id to a customization class for one backend kind.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute
import com.jetbrains.rdclient.services.BackendSpecificExtensionBean
import kotlin.jvm.JvmField

class BackendSpecificActionBean : BackendSpecificExtensionBean() {
  @Attribute("actionId")
  @RequiredElement
  @JvmField
  var actionId: String? = null

  /**
   * Created on first access through instantiateClass with the application container, then cached;
   * implementationClass must be set, and the cast requires a BackendDelegatingActionCustomization
   * subclass.
   */
  val action: BackendDelegatingActionCustomization by lazy {
    instantiateClass(implementationClass!!, ApplicationManager.getApplication().picoContainer) as BackendDelegatingActionCustomization
  }
}
