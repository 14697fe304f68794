// Stand-in for the host IDE: a result grid (table with pending changes that Submit writes with UPDATE), its panel with
// the result toolbar, and the status bar widget with the aggregates of the selected cells.
package com.intellij.database.run.ui.grid

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.CellMutation
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridMutator
import com.intellij.database.datagrid.GridPanel
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridSelectionModel
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.run.ui.DataAccessType
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WindowManager
import icons.DatabaseIcons
import java.awt.BorderLayout
import java.awt.Component
import java.sql.ResultSet
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.SwingUtilities
import javax.swing.table.AbstractTableModel

class ResultGrid(val project: Project, val dataSource: LocalDataSource, val table: String?, val columns: List<String>,
                 val rows: MutableList<MutableList<Any?>>) : DataGrid, GridMutator {
  val pending = LinkedHashMap<Pair<Int, Int>, Any?>()
  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount() = rows.size
    override fun getColumnCount() = columns.size
    override fun getColumnName(column: Int) = columns[column]
    override fun isCellEditable(row: Int, column: Int) = table != null
    override fun getValueAt(row: Int, column: Int): Any? = if (row to column in pending) pending[row to column] else rows[row][column]
    override fun setValueAt(value: Any?, row: Int, column: Int) = mutate(listOf(CellMutation(row, column, value)))
  }
  override val resultView = JTable(tableModel).apply { cellSelectionEnabled = true }
  override lateinit var panel: GridPanel
  override val dataHookup = GridDataHookUp(this)
  override val selectionModel = object : GridSelectionModel {
    override fun setSelection(row: ModelIndex, column: ModelIndex) = resultView.changeSelection(row.value, column.value, false, false)
  }

  init {
    resultView.selectionModel.addListSelectionListener { GridAggregatorWidget.update(project, this) }
    resultView.columnModel.selectionModel.addListSelectionListener { GridAggregatorWidget.update(project, this) }
  }

  override fun getDataModel(type: DataAccessType): GridModel = object : GridModel {
    override val columnCount get() = columns.size
    override val rowCount get() = rows.size
    override fun getColumn(column: ModelIndex) = columns.getOrNull(column.value)?.let(::GridColumn)
    // DATA_WITH_MUTATIONS reads through the table model and so sees pending edits; any other type
    // sees values as last read or submitted.
    override fun getValue(row: Int, column: Int) = if (type == DataAccessType.DATA_WITH_MUTATIONS) tableModel.getValueAt(row, column) else rows[row][column]
  }

  override fun mutate(source: GridRequestSource, mutations: List<CellMutation>, allowImmediateUpdate: Boolean) = mutate(mutations)

  private fun mutate(mutations: List<CellMutation>) {
    mutations.forEach { pending[it.row to it.column] = it.value }
    tableModel.fireTableDataChanged()
  }

  override fun hasPendingChanges() = pending.isNotEmpty()

  /** Writes the pending changes: an UPDATE by primary key for each changed cell. */
  fun submit() {
    dataSource.connect().use { c ->
      val key = c.metaData.getPrimaryKeys(null, null, table).use { it.next(); it.getString("COLUMN_NAME") }
      val keyIndex = columns.indexOfFirst { it.equals(key, ignoreCase = true) }
      for ((cell, value) in pending) {
        c.prepareStatement("UPDATE $table SET ${columns[cell.second]} = ? WHERE $key = ?").use {
          it.setObject(1, value)
          it.setObject(2, rows[cell.first][keyIndex])
          it.executeUpdate()
        }
        rows[cell.first][cell.second] = value
      }
    }
    pending.clear()
    tableModel.fireTableDataChanged()
  }

  companion object {
    fun read(project: Project, ds: LocalDataSource, rs: ResultSet): ResultGrid {
      val meta = rs.metaData
      val columns = (1..meta.columnCount).map { meta.getColumnLabel(it) }
      val rows = mutableListOf<MutableList<Any?>>()
      while (rs.next()) rows += (1..columns.size).map { rs.getObject(it) }.toMutableList()
      val tables = (1..columns.size).map { meta.getTableName(it) }.filter { it.isNotEmpty() }.toSet()
      // Rows are editable only when the columns name a single table; a join or a result with no
      // table names gives a null table and a read-only grid.
      return ResultGrid(project, ds, tables.singleOrNull(), columns, rows)
    }
  }
}

/** The grid with its toolbar. */
class GridMainPanel(val grid: ResultGrid) : JPanel(BorderLayout()), GridPanel {
  override val component: JComponent get() = this

  init {
    grid.panel = this
    add(ActionManager.getInstance().createToolbar(grid.project, "TableResultToolbar", "Console.TableResult.Submit",
                                                  "Console.TableResult.ToggleRecordView", "Console.TableResult.ChooseExtractor"), BorderLayout.NORTH)
    add(JScrollPane(grid.resultView))
  }

  companion object {
    fun of(c: Component?): GridMainPanel? = SwingUtilities.getAncestorOfClass(GridMainPanel::class.java, c) as? GridMainPanel
  }
}

private fun AnActionEvent.grid(): ResultGrid? = GridMainPanel.of(component)?.grid

class SubmitChangesAction : AnAction("Submit", DatabaseIcons.SubmitDB) {
  override fun actionPerformed(e: AnActionEvent) {
    e.grid()?.submit()
  }
}

/** Shows the selected row as a form. */
class ToggleRecordViewAction : AnAction("Record View", AllIcons.General.Show) {
  override fun actionPerformed(e: AnActionEvent) {
    val grid = e.grid() ?: return
    // With no row selected the first row is shown; the IDE's action instead switches the grid
    // itself to a record layout.
    val row = grid.resultView.selectedRow.coerceAtLeast(0)
    javax.swing.JOptionPane.showMessageDialog(grid.resultView, grid.columns.indices.joinToString("\n") { "${grid.columns[it]}: ${grid.resultView.getValueAt(row, it)}" })
  }
}

/** Copies the selected rows as INSERT statements. */
class ChooseExtractorAction : AnAction("Copy as SQL INSERT", AllIcons.General.Settings) {
  override fun actionPerformed(e: AnActionEvent) {
    val grid = e.grid() ?: return
    // Each value, null included, goes in single quotes as its string form; the IDE's action
    // chooses an extractor rather than copying at once.
    val sql = grid.resultView.selectedRows.joinToString("\n") { row ->
      "INSERT INTO ${grid.table} (${grid.columns.joinToString()}) VALUES (" + grid.columns.indices.joinToString { "'${grid.resultView.getValueAt(row, it)}'" } + ");"
    }
    com.intellij.openapi.ide.CopyPasteManager.getInstance().setContents(java.awt.datatransfer.StringSelection(sql))
  }
}

class GridAggregatorWidget(private val project: Project) : CustomStatusBarWidget {
  override val component = JLabel(" ")

  override fun ID() = "GridAggregator"

  class Factory : StatusBarWidgetFactory {
    override fun createWidget(project: Project): StatusBarWidget = GridAggregatorWidget(project)
  }

  companion object {
    /** Shows the count of the grid's selected cells, and their sum when they are numbers. */
    fun update(project: Project, grid: ResultGrid) {
      val widget = WindowManager.getInstance().getIdeFrame(project)?.statusBar?.getWidget("GridAggregator") as? GridAggregatorWidget ?: return
      val values = grid.resultView.selectedRows.flatMap { r -> grid.resultView.selectedColumns.map { grid.resultView.getValueAt(r, it) } }
      val numbers = values.filterIsInstance<Number>()
      // Only count and sum are shown; the IDE's aggregator also offers others such as average,
      // minimum and maximum.
      widget.component.text = "Count: ${values.size}" + if (numbers.size == values.size && numbers.isNotEmpty()) ", Sum: ${numbers.sumOf { it.toDouble() }}" else ""
    }
  }
}
