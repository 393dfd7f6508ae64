@file:Suppress("FunctionName")

package com.jetbrains.rdclient.completion

import com.intellij.psi.WeigherExtensionPoint

/**
 * Picks the machine-learning completion weigher among the "com.intellij.weigher" extensions.
 */
fun WeigherPredicate(extension: Any): Boolean = (extension as? WeigherExtensionPoint)?.id == "ml_weigh"

/**
 * The constant of [default]'s enum named [prefix] followed by [value]'s name, e.g. a protocol enum
 * mapped to the host's enum of the same names; [default] when there is none.
 */
fun <T : Enum<T>> matchWithPrefix(value: Enum<*>?, default: T, prefix: String): T {
    val name = prefix + (value?.name ?: return default)
    return default.declaringClass.enumConstants.firstOrNull { it.name == name } ?: default
}
