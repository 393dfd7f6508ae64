// Stand-in for the IDE host API's extension beans: a bean made from XML attributes, which
// instantiates the class it names.
package com.intellij.openapi.extensions

import com.intellij.openapi.components.ComponentManager

/** Marks a bean attribute that the descriptor must give. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequiredElement

/** Something that owns an extension area (the application or a project). */
interface AreaInstance

abstract class AbstractExtensionPointBean {
  /** A new instance of [className], given the container when its constructor takes it. */
  fun <T> instantiateClass(className: String, container: Any?): T {
    @Suppress("UNCHECKED_CAST")
    return ComponentManager.instantiate(Class.forName(className, true, javaClass.classLoader), container as? ComponentManager) as T
  }
}
