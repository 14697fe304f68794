// Stand-in for the host IDE: stored settings, kept in one properties file in the config folder
// (system property idea.config.path names the folder).
package com.intellij.ide.util

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

class PropertiesComponent private constructor() {
  val folder: Path = Path.of(System.getProperty("idea.config.path") ?: (System.getProperty("user.home") + "/.config/dbide-stand-in"))
  private val file = folder.resolve("options.properties")
  private val values = Properties()

  /** True when the config folder was empty when the host started. */
  val newUser: Boolean = !Files.isDirectory(folder) || Files.list(folder).use { it.findAny().isEmpty }

  init {
    if (Files.exists(file)) Files.newInputStream(file).use { values.load(it) }
  }

  fun getValue(name: String): String? = synchronized(values) { values.getProperty(name) }

  fun isValueSet(name: String): Boolean = getValue(name) != null

  fun getBoolean(name: String, defaultValue: Boolean = false): Boolean = getValue(name)?.toBoolean() ?: defaultValue

  fun setValue(name: String, value: Boolean) = setValue(name, value.toString())

  fun setValue(name: String, value: String?) {
    synchronized(values) {
      if (value == null) values.remove(name) else values.setProperty(name, value)
      Files.createDirectories(folder)
      Files.newOutputStream(file).use { values.store(it, null) }
    }
  }

  fun unsetValue(name: String) = setValue(name, null)

  companion object {
    private val INSTANCE by lazy { PropertiesComponent() }

    @JvmStatic
    fun getInstance(): PropertiesComponent = INSTANCE
  }
}
