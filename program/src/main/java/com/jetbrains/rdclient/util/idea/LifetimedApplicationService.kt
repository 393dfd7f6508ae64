/*
 * Ties a lifetime to an application-level disposable. Construction nests a lifetime definition
 * under the application, and dispose terminates it, which ends componentLifetime and everything
 * bound to it.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Use class from rd-platform
 */
@Deprecated(message = "Use class from rd-platform", replaceWith = ReplaceWith("LifetimedApplicationService", "com.jetbrains.rd.platform.util.idea.LifetimedApplicationService"))
open class LifetimedApplicationService() : Disposable {
    /**
     * Kept private so that only dispose can terminate it. Subclasses see only the read-only
     * componentLifetime view.
     */
    private val lifetimeDefinition : LifetimeDefinition
    val componentLifetime : Lifetime

    override fun dispose() {
        lifetimeDefinition.terminate()
    }

    init {
        lifetimeDefinition = ApplicationManager.getApplication().defineNestedLifetime()
        componentLifetime = lifetimeDefinition.lifetime
    }
}
