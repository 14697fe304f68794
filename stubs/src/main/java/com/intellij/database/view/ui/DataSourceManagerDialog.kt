// Stand-in for the host IDE: the Data Sources dialog: the data sources, and tabs with the selected one's settings and schemas.
package com.intellij.database.view.ui

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane
import javax.swing.JTextArea

class DataSourceManagerDialog(project: Project) : DialogWrapper(project, "Data Sources and Drivers") {
  private val sources = JList(DataSourceStorage.getProjectStorage(project).dataSources.toTypedArray())
  private val general = JTextArea(6, 40).apply { lineWrap = true }
  private val schemas = JTextArea(6, 40)

  init {
    sources.addListSelectionListener {
      val ds = sources.selectedValue ?: return@addListSelectionListener
      // The General tab is read-only text in this stub, unlike the IDE's Data Sources dialog,
      // where these settings are edited in a form.
      general.text = "Name: ${ds.name}\nURL: ${ds.url}\nUser: ${ds.username}\nDriver: ${ds.databaseDriver?.name}"
      schemas.text = DataSourceFun.getBasicModel(ds)?.tables?.keys?.joinToString("\n").orEmpty()
    }
    sources.selectedIndex = 0
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(JScrollPane(sources), BorderLayout.WEST)
    add(JTabbedPane().apply {
      addTab("General", general)
      addTab("Schemas", schemas)
    })
  }
}
