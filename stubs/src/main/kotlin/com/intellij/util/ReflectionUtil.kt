// Stand-in for the IDE host's reflection helper: a declared field by name, of the type if given.
package com.intellij.util

import java.lang.reflect.Field

object ReflectionUtil {
  @JvmStatic fun findField(clazz: Class<*>, type: Class<*>?, name: String): Field =
    generateSequence(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
      .first { it.name == name && (type == null || it.type == type) }.also { it.isAccessible = true }
}
