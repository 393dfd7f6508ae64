/*
 * Holds an rd protocol, its lifetime and the components built for it, and links itself to one
 * IntelliJ project at a time through project user data. init() creates components from every
 * registered ProtocolComponentFactory; attach() and release() must alternate, as attach asserts
 * that no project is set and release requires one.
 */
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

open class ProtocolHost(override val id: String,
                        val lifetimeDefinition: LifetimeDefinition,
                        override val protocol: IProtocol) : IProtocolHost {
  companion object {
    private val logger = Logger.getInstance(ProtocolHost::class.java)
    val protocolHostOnProjectKey = Key.create<IProtocolHost>("ProtocolHostOnProject")
  }

  override val components = arrayListOf<ProtocolComponent>()

  override val lifetime: Lifetime
    get() = lifetimeDefinition.lifetime

  private var projectInstance: IProperty<Project?> = Property(null)
  override val project: IPropertyView<Project?>
    get() = projectInstance

  fun attach(project: Project) {
    // A second attach without a release fails here when assertions are enabled.
    assert(this.project.value == null)
    project.putUserData(protocolHostOnProjectKey, this)
    projectInstance.set(project)
  }

  fun release() {
    // Throws if nothing is attached.
    val attachedProject = project.value!!
    projectInstance.set(null)
    attachedProject.putUserData(protocolHostOnProjectKey, null)
  }

  fun init() {
    val factories = ProtocolComponentFactory.EP_NAME.extensions
    logger.info("Initialize protocol host $id with ${factories.size} components")

    @Suppress("IncorrectParentDisposable")
    factories.mapNotNullTo(components) { factory ->
      try {
        val def = LifetimeDefinition()
        try {
          (protocol.scheduler as IRdDispatcher).allowBackgroundThreadAndSuppressPumping(def.lifetime)
          factory.create(this)
        }
        finally {
          def.terminate()
        }
      }
      catch (ex: Throwable) {
        logger.error("Cannot create protocol component: " + factory.javaClass.name, ex)
        // Rethrowing aborts init; components created before the failure stay in the list.
        throw ex
      }
    }
  }

}

/**
 * Throws when no host is attached to this project.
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
