// Stand-in for the IDE host's extension points: the descriptor's extensions are made on first use;
// project-area ones once per project, taking the project.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project

class ExtensionPoint<T : Any>(val name: String, private val owner: ComponentManager, val pluginDescriptor: PluginDescriptor?,
                              private val declared: List<PluginDescriptor.Extension>, private val beanClass: String? = null) {
  private var instances: MutableList<T>? = null

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = synchronized(this) {
      instances ?: declared.map { e ->
        if (beanClass != null) return@map bean(beanClass, e.attributes) as T
        val className = e.attributes["implementation"] ?: e.attributes["instance"] ?: e.attributes["implementationClass"]
                        ?: error("Extension of $name names no class")
        ComponentManager.instantiate(Class.forName(className, true, owner.javaClass.classLoader), owner) as T
      }.toMutableList().also { instances = it }
    }.toList()

  /** A bean of [className] with its attribute fields set from the descriptor. */
  private fun bean(className: String, attributes: Map<String, String>): Any {
    val bean = ComponentManager.instantiate(Class.forName(className, true, owner.javaClass.classLoader), null)
    generateSequence<Class<*>>(bean.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }.forEach { field ->
      val name = field.getAnnotation(com.intellij.util.xmlb.annotations.Attribute::class.java)?.value ?: return@forEach
      val value = attributes[name] ?: return@forEach
      field.isAccessible = true
      field.set(bean, if (field.type == Boolean::class.javaPrimitiveType) value.toBoolean() else value)
    }
    return bean
  }

  fun extensions(): java.util.stream.Stream<T> = extensionList.stream()

  fun registerExtension(extension: T) {
    synchronized(this) { extensionList; instances!!.add(extension) }
  }
}

/** The host's points whose extensions are beans naming their class, by point. */
private val hostBeans = mapOf("com.intellij.structureViewBuilder" to "com.intellij.util.KeyedLazyInstanceEP")

class ExtensionsArea(private val owner: ComponentManager) {
  private val points = LinkedHashMap<String, ExtensionPoint<*>>()

  internal fun load(descriptor: PluginDescriptor, projectArea: Boolean) {
    for (ep in descriptor.extensionPoints.filter { it.projectArea == projectArea }) {
      points[ep.name] = ExtensionPoint<Any>(ep.name, owner, descriptor, descriptor.extensions.filter { it.epName == ep.name }, ep.beanClass)
    }
    if (projectArea) return
    // The host's own extension points live in the application's area.
    val declared = descriptor.extensionPoints.map { it.name }.toSet()
    descriptor.extensions.filter { it.epName !in declared }.groupBy { it.epName }.forEach { (name, extensions) ->
      points[name] = ExtensionPoint<Any>(name, owner, descriptor, extensions, hostBeans[name])
    }
  }

  fun hasExtensionPoint(name: String) = synchronized(points) { name in points }

  /** A point the descriptor does not declare is made empty on first use (the host's own points). */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getExtensionPoint(name: String): ExtensionPoint<T> =
    synchronized(points) { points.getOrPut(name) { ExtensionPoint<Any>(name, owner, null, emptyList()) } } as ExtensionPoint<T>
}

object Extensions {
  @JvmStatic fun getRootArea(): ExtensionsArea = ApplicationManager.getApplication().extensionArea
}

/** An extension point of the project area: its extensions are made per project. */
class ProjectExtensionPointName<T : Any>(val name: String) {
  fun getExtensions(project: Project): List<T> = project.extensionArea.getExtensionPoint<T>(name).extensionList
  fun extensions(area: AreaInstance): List<T> = getExtensions(area as Project)
}

class ExtensionPointName<T : Any>(val name: String) {
  companion object {
    @JvmStatic fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }

  val extensionList: List<T> get() = Extensions.getRootArea().getExtensionPoint<T>(name).extensionList
  val extensions: List<T> get() = extensionList

  /** The first extension matching [predicate]; one that throws is logged and skipped. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull {
    try { predicate(it) } catch (t: Throwable) { com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName::class.java).error(t); false }
  }

  fun getExtensionList(project: Project?): List<T> = pointIn(project).extensionList
  fun getExtensions(project: Project?): List<T> = getExtensionList(project)

  private fun pointIn(project: Project?): ExtensionPoint<T> {
    val area = project?.extensionArea
    return if (area != null && area.hasExtensionPoint(name)) area.getExtensionPoint(name) else Extensions.getRootArea().getExtensionPoint(name)
  }
}
