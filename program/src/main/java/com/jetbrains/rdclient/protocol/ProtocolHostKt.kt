@file:JvmName("ProtocolHostKt")

package com.jetbrains.rdclient.protocol

import com.intellij.openapi.project.Project

/**
 * Throws until attach is called, and again after release.
 */
val Project.protocolHost: IProtocolHost
  get() = this.getUserData(ProtocolHost.protocolHostOnProjectKey)
          ?: throw IllegalStateException("No ProtocolHost on project $this")

/**
 * Throws unless exactly one component of type T exists.
 */
inline fun <reified T : ProtocolComponent> Project.getProtocolComponent() = protocolHost
          .components
          .filterIsInstance<T>()
          .single()
