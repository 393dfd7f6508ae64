/*
 * Lets a file through only when at least one registered backend accepts it, so with no backends
 * nothing passes.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdclient.services.IdeBackend

class FrontendProblemFileHighlightFilter : Condition<VirtualFile> {
    override fun value(t: VirtualFile): Boolean {
        return IdeBackend.getAllBackends().any { it.acceptsFile(t) }
    }
}
