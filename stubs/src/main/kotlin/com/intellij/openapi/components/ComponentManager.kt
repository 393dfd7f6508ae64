// Stand-in for the IDE host's component containers (application and project): services are made
// on first use, components in descriptor order; both are disposed with their container.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase

interface BaseComponent {
  fun initComponent() {}
  fun disposeComponent() {}
}

interface ProjectComponent : BaseComponent {
  fun projectOpened() {}
  fun projectClosed() {}
}

open class ComponentManager : UserDataHolderBase(), Disposable, com.intellij.openapi.extensions.AreaInstance {
  private val serviceDecls = LinkedHashMap<String, String>()
  private val componentDecls = LinkedHashMap<String, String>()
  private val preloaded = ArrayList<String>()
  private val instances = LinkedHashMap<String, Any>()
  private val creating = HashSet<String>()
  @Volatile var isDisposed = false
    private set
  val extensionArea = com.intellij.openapi.extensions.ExtensionsArea(this)
  val messageBus = com.intellij.util.messages.MessageBus(this)

  internal fun register(services: List<PluginDescriptor.ComponentDecl>, components: List<PluginDescriptor.ComponentDecl>) {
    // A later declaration with the same key silently replaces the earlier one; the IDE rejects a
    // duplicate service unless it is marked as overriding.
    services.forEach { serviceDecls[it.interfaceName ?: it.implementationName] = it.implementationName; if (it.preload) preloaded += it.interfaceName ?: it.implementationName }
    components.forEach { componentDecls[it.interfaceName ?: it.implementationName] = it.implementationName }
  }

  /** Creates the components in descriptor order, then the services marked for preloading. */
  internal fun createComponents() {
    componentDecls.keys.forEach { getOrCreate(it, componentDecls) }
    preloaded.forEach { getOrCreate(it, serviceDecls) }
  }

  val components: List<Any> get() = synchronized(instances) { componentDecls.keys.mapNotNull { instances[it] } }

  private fun getOrCreate(key: String, decls: Map<String, String>): Any? {
    synchronized(instances) {
      instances[key]?.let { return it }
      val impl = decls[key] ?: return null
      check(creating.add(key)) { "Cyclic initialization of $key" }
      try {
        val instance = instantiate(Class.forName(impl, true, javaClass.classLoader), this)
        instances[key] = instance
        if (instance is BaseComponent) instance.initComponent()
        return instance
      }
      finally {
        creating.remove(key)
      }
    }
  }

  fun <T> getService(serviceClass: Class<T>): T =
    serviceClass.cast(getOrCreate(serviceClass.name, serviceDecls) ?: getOrCreate(serviceClass.name, componentDecls)
                      ?: lightService(serviceClass))

  /** Null (whatever T says) when no such component is registered. */
  @Suppress("UNCHECKED_CAST")
  fun <T> getComponent(componentClass: Class<T>): T =
    (getOrCreate(componentClass.name, componentDecls) ?: getOrCreate(componentClass.name, serviceDecls))?.let { componentClass.cast(it) } as T

  /** A class marked as a service is made on request without a declaration. */
  private fun lightService(serviceClass: Class<*>): Any? {
    if (!serviceClass.isAnnotationPresent(Service::class.java)) return null
    serviceDecls[serviceClass.name] = serviceClass.name
    return getOrCreate(serviceClass.name, serviceDecls)
  }

  override fun dispose() {
    isDisposed = true
    val all = synchronized(instances) { instances.values.toList().also { instances.clear() } }
    for (instance in all.asReversed()) {
      if (instance is BaseComponent) instance.disposeComponent()
      if (instance is Disposable) Disposer.dispose(instance)
    }
  }

  companion object {
    /** A Kotlin object's instance, or a new instance taking the container (or nothing). */
    fun instantiate(cls: Class<*>, container: ComponentManager?): Any {
      cls.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == cls }?.let { return it.get(null) }
      val ctor = cls.declaredConstructors.firstOrNull { c -> c.parameterCount == 1 && container != null && c.parameterTypes[0].isInstance(container) }
                 ?: cls.getDeclaredConstructor()
      ctor.isAccessible = true
      return try {
        if (ctor.parameterCount == 1) ctor.newInstance(container) else ctor.newInstance()
      }
      catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException
      }
    }
  }
}

@Target(AnnotationTarget.CLASS)
annotation class Service

object ServiceManager {
  @JvmStatic fun <T> getService(serviceClass: Class<T>): T =
    com.intellij.openapi.application.ApplicationManager.getApplication().getService(serviceClass)

  @JvmStatic fun <T> getService(project: com.intellij.openapi.project.Project, serviceClass: Class<T>): T = project.getService(serviceClass)
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
