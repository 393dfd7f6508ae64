/*
 * Pairs a project-level service with a lifetime nested under the project, created when the service
 * is constructed and terminated when it is disposed.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Use class from rd-platform
 */
@Deprecated(message = "Use class from rd-platform", replaceWith = ReplaceWith("LifetimedProjectService", "com.jetbrains.rd.platform.util.idea.LifetimedProjectService"))
open class LifetimedProjectService(val project: Project) : Disposable {
    /**
     * Exposed as the full definition rather than a read-only Lifetime, so holders can terminate it
     * as well as observe it.
     */
    val componentLifetime: LifetimeDefinition

    override fun dispose() {
        componentLifetime.terminate()
    }

    init {
        componentLifetime = project.defineNestedLifetime()
    }
}
