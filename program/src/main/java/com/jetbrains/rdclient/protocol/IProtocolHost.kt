package com.jetbrains.rdclient.protocol

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

/**
 * One protocol with the components made on it, attached to at most one project at a time.
 */
interface IProtocolHost {
  val id: String
  val protocol: IProtocol
  val components: List<ProtocolComponent>
  val lifetime: Lifetime
  val project: IPropertyView<Project?>
}
