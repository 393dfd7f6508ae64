package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the holder's user data under a key named after the property; null removes it.
 */
fun <T> userData(): ReadWriteProperty<UserDataHolder, T?> = object : ReadWriteProperty<UserDataHolder, T?> {
  private var key: Key<T>? = null

  private fun key(property: KProperty<*>) = key ?: Key.create<T>(property.name).also { key = it }

  override fun getValue(thisRef: UserDataHolder, property: KProperty<*>): T? = thisRef.getUserData(key(property))

  override fun setValue(thisRef: UserDataHolder, property: KProperty<*>, value: T?) = thisRef.putUserData(key(property), value)
}
