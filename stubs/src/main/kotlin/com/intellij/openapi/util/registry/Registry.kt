// Stand-in for the IDE host's registry: boolean keys, false until set.
package com.intellij.openapi.util.registry

object Registry {
  private val values = java.util.concurrent.ConcurrentHashMap<String, Boolean>()

  @JvmStatic fun `is`(key: String): Boolean = values[key] ?: false
  @JvmStatic fun `is`(key: String, defaultValue: Boolean): Boolean = values[key] ?: defaultValue
  @JvmStatic fun setValue(key: String, value: Boolean) { values[key] = value }
}
