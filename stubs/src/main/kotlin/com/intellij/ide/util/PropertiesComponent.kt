// Stand-in for the IDE host's stored application properties: kept in memory.
package com.intellij.ide.util

class PropertiesComponent {
  private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

  fun getValue(name: String, defaultValue: String): String = values[name] ?: defaultValue
  fun getValue(name: String): String? = values[name]
  fun setValue(name: String, value: String) { values[name] = value }
  fun setValue(name: String, value: Boolean) { values[name] = value.toString() }

  companion object {
    /**
     * There is one instance per JVM here, whereas the host's comes from the current application's
     * services.
     */
    private val instance = PropertiesComponent()
    @JvmStatic fun getInstance() = instance
  }
}
