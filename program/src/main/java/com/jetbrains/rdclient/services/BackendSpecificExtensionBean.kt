package com.jetbrains.rdclient.services

import com.intellij.openapi.extensions.AbstractExtensionPointBean
import com.intellij.util.xmlb.annotations.Attribute
import kotlin.jvm.JvmField

/**
 * An extension that applies only to backends of one kind (see IdeBackend.kind).
 */
open class BackendSpecificExtensionBean : AbstractExtensionPointBean() {
  @Attribute("backendKind")
  @JvmField
  var backendKind: String? = null

  @Attribute("implementationClass")
  @JvmField
  var implementationClass: String? = null
}
