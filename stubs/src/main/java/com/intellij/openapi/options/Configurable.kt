// Stand-in for the host IDE: settings pages as the descriptors declare them, and the settings dialog.
package com.intellij.openapi.options

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.project.Project

interface Configurable {
  companion object {
    @JvmField
    val APPLICATION_CONFIGURABLE = ExtensionPointName<ConfigurableEP<Configurable>>("com.intellij.applicationConfigurable")

    @JvmField
    val PROJECT_CONFIGURABLE = ExtensionPointName<ConfigurableEP<Configurable>>("com.intellij.projectConfigurable")
  }
}

@Suppress("unused")
open class ConfigurableEP<T : Configurable> {
  var id: String? = null
  var key: String? = null
  var displayName: String? = null
  var groupId: String? = null
  var parentId: String? = null
}

class ShowSettingsUtil {
  /** Shows the settings dialog on the page named [nameToSelect]. */
  fun showSettingsDialog(project: Project?, nameToSelect: String): SettingsDialog =
    SettingsDialog(project, nameToSelect).also { it.show() }

  companion object {
    private val instance = ShowSettingsUtil()

    @JvmStatic
    fun getInstance() = instance
  }
}
