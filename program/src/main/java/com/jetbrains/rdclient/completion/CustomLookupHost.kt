package com.jetbrains.rdclient.completion

import com.intellij.openapi.util.Key

/**
 * Marks lookups that show backend completion items, so editor actions on them go to the backend.
 */
object CustomLookupHost {
    val BACKEND_LOOKUP: Key<Boolean> = Key.create("CustomLookupHost.BACKEND_LOOKUP")
}
