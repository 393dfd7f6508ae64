/*
 * Gives a project-bound disposable a lifetime nested under the project. The lifetime is created in
 * the initializer and terminated by dispose, ending whatever was bound to componentLifetime.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class LifetimedProjectComponent(val project: Project) : Disposable {
    val componentLifetime: LifetimeDefinition

    override fun dispose() {
        componentLifetime.terminate()
    }

    init {
        componentLifetime = project.defineNestedLifetime()
    }
}
