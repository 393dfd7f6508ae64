// Stand-in for the IDE host API's language extensions: extensions of an extension point keyed by
// the language id of their "language" attribute.
package com.intellij.lang

import com.intellij.openapi.extensions.Extensions

open class LanguageExtension<T : Any>(val name: String) {
  /** The extensions for [language], or for "any" language. */
  @Suppress("UNCHECKED_CAST")
  fun allForLanguage(language: Language): List<T> =
    Extensions.getRootArea().getExtensionPoint<Any>(name).extensionList.mapNotNull {
      when (it) {
        is LanguageExtensionPoint -> if (it.language == language.id || it.language == "any") it.instance as T else null
        else -> it as T
      }
    }

  fun forLanguage(language: Language): T? = allForLanguage(language).firstOrNull()
}

/** An extension for a language, made from its class name on first use. */
open class LanguageExtensionPoint(val language: String, val implementationClass: String, val pluginDescriptor: com.intellij.ide.plugins.PluginDescriptor?) {
  val instance: Any by lazy {
    com.intellij.openapi.components.ComponentManager.instantiate(Class.forName(implementationClass, true, LanguageExtensionPoint::class.java.classLoader), null)
  }
}
