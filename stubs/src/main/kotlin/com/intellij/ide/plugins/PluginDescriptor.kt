// Stand-in for the IDE host's plug-in descriptor reader: reads META-INF/plugin.xml in its plainest
// form (extension points, extensions, services, components, actions, project and application listeners).
package com.intellij.ide.plugins

import org.w3c.dom.Element
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

class PluginDescriptor(val url: URL) {
  class ExtensionPoint(val name: String, val interfaceName: String?, val beanClass: String?, val projectArea: Boolean)
  class Extension(val epName: String, val attributes: Map<String, String>)
  class ComponentDecl(val interfaceName: String?, val implementationName: String, val preload: Boolean = false)
  class ListenerDecl(val topic: String, val className: String)

  val id: String
  val extensionPoints = ArrayList<ExtensionPoint>()
  val extensions = ArrayList<Extension>()
  val applicationServices = ArrayList<ComponentDecl>()
  val projectServices = ArrayList<ComponentDecl>()
  val applicationComponents = ArrayList<ComponentDecl>()
  val projectComponents = ArrayList<ComponentDecl>()
  val actions = ArrayList<Extension>()
  val projectListeners = ArrayList<ListenerDecl>()
  val applicationListeners = ArrayList<ListenerDecl>()

  init {
    val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
    // Without an <id> the id is empty here, whereas the host falls back to the plug-in's <name>.
    id = root.child("id")?.textContent?.trim() ?: ""
    // Only the direct children of each section are read, so actions nested inside a <group> are
    // kept as one "group" entry and not registered, unlike in the host.
    for (section in root.children()) when (section.tagName) {
      "extensionPoints" -> section.children().forEach {
        extensionPoints.add(ExtensionPoint(it.attr("qualifiedName") ?: "$id.${it.attr("name")}",
                                           it.attr("interface"), it.attr("beanClass"), it.attr("area") == "IDEA_PROJECT"))
      }
      "extensions" -> {
        val ns = section.attr("defaultExtensionNs") ?: "com.intellij"
        for (e in section.children()) when (e.tagName) {
          "applicationService" -> applicationServices.add(service(e))
          "projectService" -> projectServices.add(service(e))
          else -> extensions.add(Extension("$ns.${e.tagName}", e.attributes()))
        }
      }
      "application-components" -> section.children().forEach { applicationComponents.add(component(it)) }
      "project-components" -> section.children().forEach { projectComponents.add(component(it)) }
      "actions" -> section.children().forEach { actions.add(Extension(it.tagName, it.attributes())) }
      "projectListeners" -> section.children().forEach { projectListeners.add(ListenerDecl(it.attr("topic")!!, it.attr("class")!!)) }
      "applicationListeners" -> section.children().forEach { applicationListeners.add(ListenerDecl(it.attr("topic")!!, it.attr("class")!!)) }
    }
  }

  /**
   * Only preload="true" counts here, while the host also knows the "await" and "notHeadless"
   * values.
   */
  private fun service(e: Element) = ComponentDecl(e.attr("serviceInterface"), e.attr("serviceImplementation")!!, e.attr("preload") == "true")
  private fun component(e: Element) =
    ComponentDecl(e.child("interface-class")?.textContent?.trim(), e.child("implementation-class")!!.textContent.trim())

  private fun Element.attr(name: String) = if (hasAttribute(name)) getAttribute(name) else null
  private fun Element.children() = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
  private fun Element.child(name: String) = children().firstOrNull { it.tagName == name }
  private fun Element.attributes() = (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
}
