/*
 * Holds a daemon state view, re-exposed with an invariant element type through an unchecked cast.
 */
package com.jetbrains.rdclient.daemon

import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rider.model.BackendDaemonStateEnum

class FrontendDaemonModel(state: IOptPropertyView<out BackendDaemonStateEnum>) {
    /**
     * Only a read view is held, so values read through it are still BackendDaemonStateEnum
     * instances.
     */
    @Suppress("UNCHECKED_CAST")
    val state: IOptPropertyView<BackendDaemonStateEnum> = state as IOptPropertyView<BackendDaemonStateEnum>
}
