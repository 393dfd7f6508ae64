/*
 * ActionCallStrategy holding an IdeBackend; counts as involving both backend and frontend.
 */
package com.jetbrains.rdclient.actions

import com.jetbrains.rdclient.services.IdeBackend

class BackendFirst(val backend: IdeBackend) : ActionCallStrategy()
