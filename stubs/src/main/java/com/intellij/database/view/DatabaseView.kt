// Stand-in for the host IDE: the Database tool window (toolbar, tree of data sources with their schemas and tables),
// data source colours and the tool window's actions.
package com.intellij.database.view

import com.intellij.database.console.JdbcConsoleProviderCore
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.database.explorer.ColorBunches
import com.intellij.database.model.RawDataSource
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.components.JBList
import com.intellij.ui.components.showListPopup
import com.intellij.ui.content.Content
import icons.DatabaseIcons
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

object DatabaseColorManager {
  @JvmStatic
  fun setDeclaredColorId(project: Project, ds: RawDataSource, colorId: String?) {
    (ds as LocalDataSource).colorId = colorId
    DataSourceStorage.getProjectStorage(project).changed()
  }
}

class DatabaseViewService(private val project: Project) {
  private val root = DefaultMutableTreeNode("Data Sources")
  val tree = JTree(DefaultTreeModel(root))
  var showTables = true

  init {
    tree.cellRenderer = object : DefaultTreeCellRenderer() {
      override fun getTreeCellRendererComponent(t: JTree, value: Any?, sel: Boolean, exp: Boolean, leaf: Boolean, row: Int, focus: Boolean): Component {
        super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus)
        val ds = (value as? DefaultMutableTreeNode)?.userObject as? LocalDataSource
        // The data source colour is applied to the label text; the IDE tints the node background
        // instead.
        ColorBunches.all.firstOrNull { it.idStr == ds?.colorId }?.let { foreground = it.color }
        return this
      }
    }
    DataSourceStorage.getProjectStorage(project).listeners += ::reload
    reload()
  }

  fun reload() {
    root.removeAllChildren()
    for (ds in DataSourceStorage.getProjectStorage(project).dataSources) {
      val dsNode = DefaultMutableTreeNode(ds)
      // Schemas and tables appear only once introspection has put a basic model in the registry;
      // until then a data source node has no children.
      DataSourceFun.getBasicModel(ds)?.tables?.forEach { (schema, tables) ->
        dsNode.add(DefaultMutableTreeNode(schema).apply { if (showTables) tables.keys.forEach { add(DefaultMutableTreeNode(it)) } })
      }
      root.add(dsNode)
    }
    (tree.model as DefaultTreeModel).reload()
  }

  /** Selects the tree node of [node] (a data source). */
  fun navigateToNode(node: Any) {
    val child = root.children().toList().firstOrNull { (it as DefaultMutableTreeNode).userObject === node } ?: return
    val path = TreePath((child as DefaultMutableTreeNode).path)
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }

  companion object {
    fun getInstance(project: Project): DatabaseViewService = project.getService(DatabaseViewService::class.java)
  }
}

class DatabaseToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val panel = JPanel(BorderLayout())
    panel.add(ActionManager.getInstance().createToolbar(project, "DatabaseViewToolbar", "DatabaseView.AddActionGroupPopup",
                                                        "DatabaseView.PropertiesAction", "Jdbc.OpenConsole.Any", "DatabaseViewOptions"), BorderLayout.NORTH)
    panel.add(JScrollPane(DatabaseViewService.getInstance(project).tree))
    toolWindow.contentManager.addContent(Content(panel, "Database Explorer"))
  }
}

/** The popup list of a data source action. */
class DataSourcePopupList<T>(vararg items: T) : JBList<T>(*items)

private fun popupOwner(project: Project): Component = ToolWindowManager.getInstance(project).getToolWindow("Database")!!.component

class AddDataSourceAction : AnAction("Add Data Source", AllIcons.General.Add) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    showListPopup(popupOwner(project), DataSourcePopupList(*DatabaseDriver.all.toTypedArray())) { driver ->
      val storage = DataSourceStorage.getProjectStorage(project)
      // The IDE opens the data source dialog; here a data source is added at once, named by driver
      // and count (with two already there it is H2 3), with an in-memory URL whose database is its
      // uniqueId.
      storage.addDataSource(driver.createDataSource("${driver.name} ${storage.dataSources.size + 1}").apply {
        url = JdbcUrlParserUtil.SimpleDataSourceURLBuilder.create(driver, setOf("database")) { it == "In-memory" }.setDatabase(uniqueId).build()
      })
    }
  }
}

class DataSourcePropertiesAction : AnAction("Data Sources and Drivers", DatabaseIcons.ManageDataSources) {
  override fun actionPerformed(e: AnActionEvent) {
    DataSourceManagerDialog(e.project ?: return).show()
  }
}

class DatabaseViewOptionsAction : AnAction("View Options", AllIcons.General.Show) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val view = DatabaseViewService.getInstance(project)
    // The popup holds only the tables toggle, labelled by the current state.
    showListPopup(popupOwner(project), DataSourcePopupList(if (view.showTables) "Hide Tables" else "Show Tables")) {
      view.showTables = !view.showTables
      view.reload()
    }
  }
}

class NewQueryConsoleAction : AnAction("New Query Console", DatabaseIcons.ConsoleRun) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    showListPopup(popupOwner(project), DataSourcePopupList(*DataSourceStorage.getProjectStorage(project).dataSources.toTypedArray())) {
      JdbcConsoleProviderCore.openConsole(project, it)
    }
  }
}
