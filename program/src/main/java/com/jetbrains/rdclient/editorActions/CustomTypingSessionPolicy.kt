/*
 * Lets registered extensions force a disable; the companion's forceDisable is true if any
 * extension returns true, false when none are registered.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.extensions.ExtensionPointName

interface CustomTypingSessionPolicy {
  fun forceDisable(): Boolean

  companion object {
    private val EXTENSION_POINT_NAME = ExtensionPointName.create<CustomTypingSessionPolicy>("com.intellij.rdclient.typingPolicy")
    private val extensions get() = EXTENSION_POINT_NAME.extensionList
    fun forceDisable(): Boolean = extensions.any { it.forceDisable() }
  }
}
