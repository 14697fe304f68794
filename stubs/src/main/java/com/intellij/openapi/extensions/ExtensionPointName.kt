// Stand-in for the host IDE: extension points filled from the descriptors' extensions.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginLoader
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.function.BiPredicate

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val point: ExtensionPoint<T> get() = ExtensionPoint.of(name) as ExtensionPoint<T>

  val extensionList: List<T> get() = point.extensionList

  /**
   * The project is ignored in this stub, so every lookup reads the same application-wide list.
   */
  fun getExtensions(@Suppress("UNUSED_PARAMETER") project: Project?): List<T> = extensionList

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }
}

class ExtensionPoint<T : Any> private constructor(val name: String) {
  val adapters: MutableList<ExtensionComponentAdapter> = java.util.concurrent.CopyOnWriteArrayList(
    PluginLoader.extensions.filter { it.ep == name }.map { ExtensionComponentAdapter(it.attributes, PluginLoader.beanClasses[name]) }
  )

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = adapters.map { it.instance as T }

  /** Keeps the adapters for which [predicate] (class name, adapter) holds. */
  fun unregisterExtensions(predicate: BiPredicate<String?, ExtensionComponentAdapter>, stopAfterFirstMatch: Boolean) {
    for (adapter in adapters) {
      if (!predicate.test(adapter.className, adapter)) {
        adapters.remove(adapter)
        if (stopAfterFirstMatch) return
      }
    }
  }

  companion object {
    private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()

    fun of(name: String): ExtensionPoint<*> {
      PluginLoader.load()
      return points.computeIfAbsent(name) { ExtensionPoint<Any>(it) }
    }
  }
}
