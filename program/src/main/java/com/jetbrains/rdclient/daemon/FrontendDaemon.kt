/*
 * Declares frontend daemon operations: reading and setting the highlighting level per PSI file,
 * restarting a daemon of a given DaemonKind, and creating a markup suppressor that lives for a
 * lifetime and works on a daemon model.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.psi.PsiFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDaemonModel

interface FrontendDaemon {
    fun setHighlightingSetting(psiFile: PsiFile, setting: FileHighlightingSetting)
    fun getHighlightingSetting(psiFile: PsiFile) : FileHighlightingSetting
    fun restart(daemon: DaemonKind)
    fun createMarkupSuppressor(lifetime: Lifetime, daemonModel: RdDaemonModel): FrontendMarkupSuppressor
}
