/*
 * Holds one language association read from extension point XML attributes: a backend language id,
 * a frontend language id, and whether the pairing overwrites earlier ones.
 */
package com.jetbrains.rdclient.lang

import com.intellij.openapi.extensions.AbstractExtensionPointBean
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute

import org.jetbrains.annotations.NonNls

class ProtocolLanguageAssociationBean : AbstractExtensionPointBean() {
  @Attribute("backendLanguage")
  @RequiredElement
  @NonNls
  var backendLanguage: String? = null

  @Attribute("frontendLanguage")
  @RequiredElement
  var frontendLanguage: String? = null

  @Attribute("default")
  var isDefault = false
}
