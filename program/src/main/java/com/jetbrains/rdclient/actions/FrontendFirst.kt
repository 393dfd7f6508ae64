/*
 * A call strategy variant that carries the IdeBackend it is bound to.
 */
package com.jetbrains.rdclient.actions

import com.jetbrains.rdclient.services.IdeBackend

class FrontendFirst(val backend: IdeBackend) : ActionCallStrategy()
