package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.editor.Editor
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import com.jetbrains.rider.model.BackendHighlightingProgressStateEnum
import com.jetbrains.rider.model.RdDaemonModel

val Editor.markupContributor: FrontendMarkupContributor
    get() {
        // Throws if the editor has no project or no markup contributor for its document, so use it
        // only on editors known to have one.
        return FrontendMarkupHost.getMarkupContributor(project!!, document)!!
    }

val Editor.backendDaemon: RdDaemonModel
    get() {
        return markupContributor.markupAdapter.daemonModel
    }

val RdDaemonModel.isWorkingLocal: Boolean
    get() {
        // Reads false while no progress state has arrived yet.
        return highlightingProgressState.valueOrNull?.isWorkingLocal ?: false
    }

val RdDaemonModel.isWorkingGlobal: Boolean
    get() {
        return highlightingProgressState.valueOrNull?.isWorkingGlobal ?: false
    }

/**
 * Only LOCAL_STAGES counts as local work, and every other state reads false.
 */
val BackendHighlightingProgressStateEnum.isWorkingLocal
    get() = this == BackendHighlightingProgressStateEnum.LOCAL_STAGES

val BackendHighlightingProgressStateEnum.isWorkingGlobal
    get() = this == BackendHighlightingProgressStateEnum.GLOBAL_STAGES
