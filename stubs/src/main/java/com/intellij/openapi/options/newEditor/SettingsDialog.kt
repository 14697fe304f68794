// Stand-in for the host IDE: the settings dialog, a list of the declared pages with one selected.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

class SettingsDialog(project: Project?, nameToSelect: String?) : DialogWrapper(project, "Settings") {
  val pages: JList<String> = JList((Configurable.APPLICATION_CONFIGURABLE.extensionList + Configurable.PROJECT_CONFIGURABLE.extensionList)
                                     .mapNotNull { it.displayName }.toTypedArray())

  init {
    pages.setSelectedValue(nameToSelect, true)
    init()
  }

  val selectedPage: String? get() = pages.selectedValue

  override fun createCenterPanel(): JComponent = JScrollPane(pages)
}
