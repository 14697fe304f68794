// Stand-in for the host IDE: query consoles (console files, editor toolbar; executing runs the console's SQL over JDBC
// into a result grid content, inline in notebook mode, else in the Services tool window).
package com.intellij.database.console

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.run.ui.grid.GridMainPanel
import com.intellij.database.run.ui.grid.ResultGrid
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.EditorDecorator
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import icons.DatabaseIcons
import java.awt.BorderLayout
import java.nio.file.Files
import javax.swing.JSplitPane

class DatabaseSession(val console: JdbcConsole)

class JdbcConsole(val project: Project, val dataSource: LocalDataSource, val virtualFile: VirtualFile, val editor: TextEditor) {
  val session = DatabaseSession(this)
  val contents = mutableListOf<Content>()
  var isNotebookMode = true
    private set

  fun setNotebookMode(value: Boolean, fromUser: Boolean) {
    isNotebookMode = value
  }

  /** Runs the selected text, or the whole console, statement by statement; a query's rows go to a new result. */
  fun execute() {
    val text = editor.editor.selectionModel.selectedText ?: editor.editor.document.text
    dataSource.connect().use { c ->
      for (sql in text.split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
        // A statement without a result set shows nothing, while the IDE's console reports the
        // update count in its output.
        c.createStatement().use { st -> if (st.execute(sql)) st.resultSet.use { show(ResultGrid.read(project, dataSource, it)) } }
      }
    }
  }

  private fun show(grid: ResultGrid) {
    val panel = GridMainPanel(grid)
    if (isNotebookMode) {
      // BorderLayout holds one component per region, so each inline result replaces the one shown
      // before, though contents keeps them all.
      editor.component.add(panel, BorderLayout.SOUTH)
      editor.component.revalidate()
      contents += Content(panel, "Result")
      return
    }
    val split = JSplitPane(JSplitPane.VERTICAL_SPLIT, javax.swing.JLabel(virtualFile.name + " @ " + dataSource.name), panel).apply { resizeWeight = 0.5 }
    val content = Content(split, virtualFile.name)
    contents += content
    val services = ToolWindowManager.getInstance(project).getToolWindow("Services")!!
    services.show(null)
    services.contentManager.addContent(content)
    services.contentManager.setSelectedContent(content)
  }
}

object JdbcConsoleProviderCore {
  private val consoles = HashMap<VirtualFile, JdbcConsole>()

  @JvmStatic
  fun getConsole(project: Project, file: VirtualFile): JdbcConsole? = consoles[file]?.takeIf { it.project === project }

  /** Opens a new console file of [ds]. */
  fun openConsole(project: Project, ds: LocalDataSource) {
    val dir = Files.createDirectories(DbVFSUtils.consolesRoot.resolve(ds.uniqueId))
    val file = generateSequence(0) { it + 1 }.map { dir.resolve(if (it == 0) "console.sql" else "console_$it.sql") }.first { !Files.exists(it) }
    FileEditorManager.getInstance(project).openFile(VirtualFile(Files.createFile(file)), true)
  }

  /** Makes a console of each console file opened, with its toolbar. */
  class Decorator : EditorDecorator {
    override fun decorate(project: Project, editor: TextEditor) {
      if (!DbVFSUtils.isConsoleFile(editor.file)) return
      val ds = DataSourceStorage.getProjectStorage(project).dataSources.firstOrNull { it.uniqueId == editor.file.parent?.name } ?: return
      consoles[editor.file] = JdbcConsole(project, ds, editor.file, editor)
      editor.component.add(ActionManager.getInstance().createToolbar(project, "JdbcConsoleToolbar", "Console.Jdbc.Execute",
                                                                      "Console.Toggle.Notebook.Mode", "QueryExecution.Settings"), BorderLayout.NORTH)
    }
  }
}

private fun consoleOf(e: AnActionEvent): JdbcConsole? {
  val project = e.project ?: return null
  return FileEditorManager.getInstance(project).selectedEditor?.let { JdbcConsoleProviderCore.getConsole(project, it.file) }
}

class ExecuteQueryAction : AnAction("Execute", AllIcons.Actions.Execute) {
  override fun actionPerformed(e: AnActionEvent) {
    consoleOf(e)?.execute()
  }
}

class ToggleNotebookModeAction : AnAction("Inline Results", DatabaseIcons.EditorOutput) {
  override fun actionPerformed(e: AnActionEvent) {
    consoleOf(e)?.let { it.setNotebookMode(!it.isNotebookMode, true) }
  }
}

class QueryExecutionSettingsAction : AnAction("Query Execution Settings", AllIcons.General.Settings) {
  override fun actionPerformed(e: AnActionEvent) {
    ShowSettingsUtil.getInstance().showSettingsDialog(e.project, "Query Execution")
  }
}

/** A settled result: callbacks run at once. */
class Promise(private val error: Throwable?) {
  fun onSuccess(action: (Any?) -> Unit) = apply { if (error == null) action(null) }

  fun onError(action: (Throwable) -> Unit) = apply { error?.let(action) }
}

object DatabaseServiceViewContributor {
  /** Shows the Services tool window with the console's last result selected; [node] is a console or its session. */
  @JvmStatic
  fun selectNode(project: Project, node: Any, focus: Boolean, requestFocus: Boolean, parent: Any?): Promise {
    val console = (node as? DatabaseSession)?.console ?: node as? JdbcConsole ?: return Promise(IllegalArgumentException("$node"))
    val services = ToolWindowManager.getInstance(project).getToolWindow("Services")!!
    val content = console.contents.lastOrNull { it in services.contentManager.contents } ?: return Promise(IllegalStateException("no result"))
    services.show(null)
    services.contentManager.setSelectedContent(content, requestFocus)
    return Promise(null)
  }
}
