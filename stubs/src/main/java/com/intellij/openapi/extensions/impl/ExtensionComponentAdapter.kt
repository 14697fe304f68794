// Stand-in for the host IDE: one extension of an extension point, created on first use.
package com.intellij.openapi.extensions.impl

import com.intellij.ide.plugins.PluginLoader

class ExtensionComponentAdapter(val attributes: Map<String, String>, private val beanClass: String?) {
  val className: String? = attributes["implementation"] ?: attributes["instance"] ?: attributes["implementationClass"]
                           ?: attributes["factoryClass"] ?: attributes["class"]

  fun getOrderId(): String? = attributes["id"]

  val instance: Any by lazy {
    if (beanClass == null) PluginLoader.instantiate(className!!)
    else PluginLoader.instantiate(beanClass).also { bean ->
      for ((key, value) in attributes) {
        bean.javaClass.methods.firstOrNull { it.name == "set" + key.replaceFirstChar(Char::uppercase) && it.parameterCount == 1 }
          ?.invoke(bean, value)
      }
    }
  }
}
