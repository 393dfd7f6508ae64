/*
 * ActionCallStrategy holding an IdeBackend; isBackendOnly is true and isFrontendInvolved false.
 */
package com.jetbrains.rdclient.actions

import com.jetbrains.rdclient.services.IdeBackend

class BackendOnly(val backend: IdeBackend) : ActionCallStrategy()
