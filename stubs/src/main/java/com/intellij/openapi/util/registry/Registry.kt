// Stand-in for the host IDE: registry keys (descriptor default; a JVM system property of the same name overrides).
package com.intellij.openapi.util.registry

import com.intellij.ide.plugins.PluginLoader

object Registry {
  private fun value(key: String): String? {
    PluginLoader.load()
    return System.getProperty(key) ?: PluginLoader.registryDefaults[key]
  }

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = value(key)?.toBoolean() ?: defaultValue

  /**
   * An undeclared key throws IllegalStateException here, while the platform throws
   * MissingResourceException.
   */
  @JvmStatic
  fun stringValue(key: String): String = value(key) ?: error("registry key $key is not declared")

  @JvmStatic
  fun `is`(key: String): Boolean = value(key)?.toBoolean() ?: error("registry key $key is not declared")
}

class RegistryManager {
  fun `is`(key: String): Boolean = Registry.`is`(key)

  companion object {
    private val instance = RegistryManager()

    @JvmStatic
    fun getInstance(): RegistryManager = instance

    @JvmStatic
    suspend fun getInstanceAsync(): RegistryManager = instance
  }
}
