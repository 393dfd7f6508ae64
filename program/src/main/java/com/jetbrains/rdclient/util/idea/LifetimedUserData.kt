package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Puts the value for the lifetime; when it ends the key is cleared.
 */
fun <T> UserDataHolder.putUserData(lifetime: Lifetime, key: Key<T>, value: T) {
  lifetime.bracket({ putUserData(key, value) }, { putUserData(key, null) })
}
