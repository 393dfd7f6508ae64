/*
 * Gives a project-bound disposable a lifetime nested under the project, created at construction
 * and terminated on dispose.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Use class from rd-platform
 */
@Deprecated(message = "Use class from rd-platform", replaceWith = ReplaceWith("ProtocolSubscribedProjectComponent", "com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent"))
abstract class ProtocolSubscribedProjectComponent(val project: Project) : Disposable {
    val componentLifetime: LifetimeDefinition

    override fun dispose() {
        componentLifetime.terminate()
    }

    init {
        // Runs during construction, so componentLifetime is ready before any subclass initializer
        // uses it.
        componentLifetime = project.defineNestedLifetime()
    }
}
