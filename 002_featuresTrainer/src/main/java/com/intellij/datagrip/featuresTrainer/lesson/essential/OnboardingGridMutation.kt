/*
 * Finds the playground JDBC console in a project, brings its result grid into view and writes a
 * demo value into the first row's name cell, so that a submit step has pending changes to show.
 * activateResultContent finds the console and picks a result tab that holds a grid, then pins that
 * tab. It selects the console in the services view and, on later event-queue ticks, selects the
 * tab, opens the results splitter and passes the grid to a callback. A cell change goes through
 * the grid's mutator first and falls back to the table's own cell editor when no pending change
 * has appeared by the next tick.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.console.DatabaseServiceViewContributor
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.JdbcConsoleProviderCore
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridUtilCore
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.datagrid.ModelIndexSet
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.text.JTextComponent

/**
 * Grid/console helpers for the tour sandbox database.
 */
object OnboardingGridMutation {

  /**
   * Both the mutator path and the table-editor fallback write this same value.
   */
  const val DEMO_CHANGED_VALUE = "Alice-CHANGED"

  fun activateResultContent(project: Project, onActivated: ((DataGrid) -> Unit)? = null) {
    // With no playground console or no grid-bearing tab, this returns quietly and onActivated
    // never runs.
    val console = findActivePlaygroundConsole(project) ?: return
    val resultContent = pickResultContent(project, console) ?: return

    pinPlaygroundResultContent(project, resultContent)

    // finish is called on every outcome, including when both node selections fail, so the callback
    // depends only on the console and tab lookups above.
    val finish = {
      ApplicationManager.getApplication().invokeLater { switchInnerThenSplitter(resultContent, onActivated) }
    }

    // Select the session node first; if that fails, fall back to selecting by the console itself.
    DatabaseServiceViewContributor.selectNode(project, console.session, true, false, null)
      .onSuccess { finish() }
      .onError {
        DatabaseServiceViewContributor.selectNode(project, console, true, false, null)
          .onSuccess { finish() }
          .onError { finish() }
      }
  }

  /**
   * Tries the pinned tab first, but only while the console still owns it and it holds a grid
   * panel. Otherwise takes the first tab where a DataGrid is found, then the first tab with a grid
   * panel, and returns null if there is neither.
   */
  private fun pickResultContent(project: Project, console: JdbcConsole): Content? {
    val contents = console.contents
    val pinned = playgroundResultContentOf(project)
    if (pinned != null && pinned in contents) {
      if (OnboardingComponentLookup.containsGridPanel(pinned.component)) {
        return pinned
      }
    }

    return contents.firstOrNull { OnboardingComponentLookup.walkForDataGrid(it.component) != null }
           ?: contents.firstOrNull { OnboardingComponentLookup.containsGridPanel(it.component) }
  }

  private fun switchInnerThenSplitter(resultContent: Content, onActivated: ((DataGrid) -> Unit)? = null) {
    // The grid lookup is queued behind the tab selection, and it returns without calling
    // onActivated when no grid is found.
    resultContent.manager?.setSelectedContent(resultContent, true)
    ApplicationManager.getApplication().invokeLater {
      val grid = OnboardingComponentLookup.findDataGrid(resultContent.component) ?: return@invokeLater

      OnboardingToolWindowLayout.ensureResultsSplitterVisible(grid)
      onActivated?.invoke(grid)
    }
  }

  fun changeNonPkCellForSubmitDemo(project: Project, onActivated: ((DataGrid) -> Unit)? = null) {
    activateResultContent(project) { grid ->
      changeNonPkCellForSubmitDemo(grid)
      // This runs right after the mutation is issued and before the queued fallback check, so
      // pending changes may not exist yet.
      onActivated?.invoke(grid)
    }
  }

  /**
   * Gives the first model column named "name" in any letter case, else 1. For columns id, name,
   * email the result is 1, and for id, email it is also 1.
   */
  fun resolveNameColumn(grid: DataGrid): Int {
    val model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
    for (i in 0 until model.columnCount) {
      val col = model.getColumn(ModelIndex.forColumn(grid, i))
      if (col?.name.equals("name", ignoreCase = true)) {
        return i
      }
    }

    return 1
  }

  /**
   * Returns true only when editing starts, the editor is a text component and the table accepts
   * the stopped edit. Tables with no rows or fewer than two columns are refused.
   */
  private fun changeNonPkCellViaTableEditor(grid: DataGrid): Boolean {
    val table = grid.resultView as? JTable ?: return false
    if (table.rowCount <= 0 || table.columnCount < 2) {
      return false
    }

    // Matches on the view's header names rather than the model, with the same fallback to 1.
    val col = (0 until table.columnCount).firstOrNull { table.getColumnName(it).equals("name", ignoreCase = true) } ?: 1
    val row = 0
    table.setRowSelectionInterval(row, row)
    table.setColumnSelectionInterval(col, col)
    table.requestFocusInWindow()

    if (!table.editCellAt(row, col) || !table.isEditing) {
      return false
    }

    val editor = table.editorComponent
    return if (editor is JTextComponent) {
      editor.text = DEMO_CHANGED_VALUE
      editor.requestFocusInWindow()
      table.cellEditor?.stopCellEditing() == true
    }
    else {
      // Cancels so that a non-text editor is not left open in the table.
      table.cellEditor?.cancelCellEditing()
      false
    }
  }

  private fun changeNonPkCellForSubmitDemo(grid: DataGrid) {
    val col = resolveNameColumn(grid)
    grid.selectionModel.setSelection(ModelIndex.forRow(grid, 0), ModelIndex.forColumn(grid, col))
    grid.panel.component.requestFocusInWindow()

    // Without a mutator, only the selection and focus change.
    val mutator = grid.dataHookup.mutator ?: return
    val rows = ModelIndexSet.forRows(grid, 0)
    val columns = ModelIndexSet.forColumns(grid, col)
    mutator.mutate(
      GridRequestSource(DataGridRequestPlace(grid, rows, columns)),
      GridUtilCore.createMutations(rows, columns, DEMO_CHANGED_VALUE),
      false,
    )

    // Some grids only register Apply/Revert after the next EDT tick.
    ApplicationManager.getApplication().invokeLater {
      // The table editor is used only when the mutator reports no pending changes one tick later.
      if (grid.dataHookup.mutator?.hasPendingChanges() != true) {
        changeNonPkCellViaTableEditor(grid)
      }
    }
  }

  /**
   * Focus goes to the result view when it is a Swing component, else to the grid panel.
   */
  fun selectAliceCell(grid: DataGrid) {
    val col = resolveNameColumn(grid)

    val rowIx = ModelIndex.forRow(grid, 0)
    val colIx = ModelIndex.forColumn(grid, col)
    grid.selectionModel.setSelection(rowIx, colIx)
    (grid.resultView as? JComponent)?.requestFocusInWindow()
               ?: grid.panel.component.requestFocusInWindow()
  }

  /**
   * Checks, in order, the stored playground console file if still valid, the selected text
   * editor's file, then every open file. A console counts only when its data source has the
   * playground marker property set.
   */
  fun findActivePlaygroundConsole(project: Project): JdbcConsole? {
    val fem = FileEditorManager.getInstance(project)

    playgroundConsoleFileOf(project)?.takeIf { it.isValid }?.let { vf ->
      JdbcConsoleProviderCore.getConsole(project, vf)
        ?.takeIf { it.dataSource.getAdditionalProperty(PLAYGROUND_MARKER_PROPERTY) != null }
        ?.let { return it }
    }

    fem.selectedTextEditor?.virtualFile?.let { vf ->
      JdbcConsoleProviderCore.getConsole(project, vf)
        ?.takeIf { it.dataSource.getAdditionalProperty(PLAYGROUND_MARKER_PROPERTY) != null }
        ?.let { return it }
    }

    for (f in fem.openFiles) {
      val c = JdbcConsoleProviderCore.getConsole(project, f) ?: continue
      if (c.dataSource.getAdditionalProperty(PLAYGROUND_MARKER_PROPERTY) != null) {
        return c
      }
    }

    return null
  }

  fun findPlaygroundConsoleEditorComponent(project: Project): JComponent? {
    val console = findActivePlaygroundConsole(project) ?: return null

    // Null when no playground console is found or no editor is open for its file.
    return FileEditorManager.getInstance(project).getAllEditors(console.virtualFile).firstOrNull()?.component
  }
}
