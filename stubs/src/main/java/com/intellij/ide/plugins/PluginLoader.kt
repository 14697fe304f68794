// Stand-in for the host IDE: reads every META-INF/plugin.xml on the class path and creates the classes they name.
package com.intellij.ide.plugins

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginLoader {
  class ListenerDecl(val className: String, val topic: String, val project: Boolean)
  class ExtensionDecl(val ep: String, val attributes: Map<String, String>)

  val extensions = mutableListOf<ExtensionDecl>()
  val beanClasses = mutableMapOf<String, String>()
  val actionElements = mutableListOf<Element>()
  val registryDefaults = mutableMapOf<String, String>()
  val advancedDefaults = mutableMapOf<String, String>()
  private val listeners = mutableListOf<ListenerDecl>()
  private var loaded = false

  @Synchronized
  fun load() {
    if (loaded) return
    loaded = true
    val factory = DocumentBuilderFactory.newInstance()
    // Each plugin.xml is read as one flat file here, without the platform's dependency ordering,
    // xi:include or optional config files.
    for (url in PluginLoader::class.java.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { factory.newDocumentBuilder().parse(it) }.documentElement
      for (section in root.children()) {
        when (section.tagName) {
          "extensionPoints" -> section.children().forEach { ep ->
            val name = ep.getAttribute("qualifiedName").ifEmpty { "com.intellij." + ep.getAttribute("name") }
            // A name-only extension point goes under com.intellij. here, whereas the platform
            // prefixes the declaring plugin's id.
            ep.getAttribute("beanClass").takeIf { it.isNotEmpty() }?.let { beanClasses[name] = it }
          }
          "extensions" -> section.children().forEach { ext ->
            val name = section.getAttribute("defaultExtensionNs") + "." + ext.tagName
            val attrs = ext.attributeMap()
            when (ext.tagName) {
              "registryKey" -> registryDefaults[attrs.getValue("key")] = attrs["defaultValue"].orEmpty()
              "advancedSetting" -> advancedDefaults[attrs.getValue("id")] = attrs["default"].orEmpty()
              else -> extensions += ExtensionDecl(name, attrs)
            }
          }
          "actions" -> actionElements += section.children()
          "applicationListeners", "projectListeners" -> section.children().forEach {
            listeners += ListenerDecl(it.getAttribute("class"), it.getAttribute("topic"), section.tagName == "projectListeners")
          }
        }
      }
    }
  }

  fun listeners(topic: String, project: Boolean): List<String> {
    load()
    return listeners.filter { it.topic == topic && it.project == project }.map { it.className }
  }

  fun loadClass(name: String): Class<*> = Class.forName(name, true, PluginLoader::class.java.classLoader)

  /** Creates [className] the way the host does: Kotlin objects by their instance, else by the constructor whose parameters it can give. */
  fun instantiate(className: String, project: Any? = null): Any {
    val cls = loadClass(className)
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" }?.let { return it.get(null) }
    val ctor = cls.declaredConstructors.minBy { it.parameterCount }
    ctor.isAccessible = true
    val args = ctor.parameterTypes.map { type ->
      when {
        // The scope here is never cancelled, unlike the platform's injected scope, which ends with
        // its container.
        type == CoroutineScope::class.java -> CoroutineScope(SupervisorJob() + Dispatchers.Default)
        project != null && type.isInstance(project) -> project
        else -> error("cannot give a ${type.name} to $className")
      }
    }
    return ctor.newInstance(*args.toTypedArray())
  }

  private fun Element.children(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
}
