// Stand-in for the host IDE: advanced settings (stored value, else the descriptor default).
package com.intellij.openapi.options.advanced

import com.intellij.ide.plugins.PluginLoader
import com.intellij.ide.util.PropertiesComponent

object AdvancedSettings {
  @JvmStatic
  fun getBoolean(id: String): Boolean {
    PluginLoader.load()
    val value = PropertiesComponent.getInstance().getValue("advanced.$id") ?: PluginLoader.advancedDefaults[id]
    return value?.toBoolean() ?: error("advanced setting $id is not declared")
  }

  @JvmStatic
  fun setBoolean(id: String, value: Boolean) = PropertiesComponent.getInstance().setValue("advanced.$id", value)
}
