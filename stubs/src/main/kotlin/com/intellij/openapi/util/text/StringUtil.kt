// Stand-in for the IDE host API's string utilities: only the members the project calls.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic fun capitalize(s: String): String = if (s.isEmpty() || s[0].isUpperCase()) s else s[0].uppercaseChar() + s.substring(1)

  @JvmStatic fun decapitalize(s: String): String = if (s.isEmpty() || s[0].isLowerCase()) s else s[0].lowercaseChar() + s.substring(1)

  @JvmStatic fun <T> join(items: Collection<T>, f: (T) -> String, separator: String): String = items.joinToString(separator, transform = f)
}
