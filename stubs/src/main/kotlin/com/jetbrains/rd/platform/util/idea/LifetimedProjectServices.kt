// Stand-in for the platform layer's project service and component bases: a lifetime nested in the
// project's, ended when the service or component is disposed.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

open class LifetimedProjectService(val project: Project) : Disposable {
  val projectServiceLifetime: LifetimeDefinition = project.defineNestedLifetime()

  override fun dispose() = projectServiceLifetime.terminate()
}

abstract class ProtocolSubscribedProjectComponent(val project: Project) : Disposable {
  val projectComponentLifetime: LifetimeDefinition = project.defineNestedLifetime()

  override fun dispose() = projectComponentLifetime.terminate()
}
