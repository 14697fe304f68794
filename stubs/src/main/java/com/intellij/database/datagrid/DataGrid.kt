// Stand-in for the host IDE: the result grid's model, selection and mutator with pending changes.
package com.intellij.database.datagrid

import com.intellij.database.run.ui.DataAccessType
import javax.swing.JComponent

class ModelIndex(val value: Int) {
  companion object {
    /**
     * The grid is ignored and the number is kept as given, so view and model positions are the
     * same here; the IDE converts between them.
     */
    @JvmStatic
    fun forRow(grid: CoreGrid, row: Int) = ModelIndex(row)

    @JvmStatic
    fun forColumn(grid: CoreGrid, column: Int) = ModelIndex(column)
  }
}

class ModelIndexSet(val values: List<Int>) {
  companion object {
    @JvmStatic
    fun forRows(grid: CoreGrid, vararg rows: Int) = ModelIndexSet(rows.toList())

    @JvmStatic
    fun forColumns(grid: CoreGrid, vararg columns: Int) = ModelIndexSet(columns.toList())
  }
}

class GridColumn(val name: String)

interface GridModel {
  val columnCount: Int
  val rowCount: Int
  fun getColumn(column: ModelIndex): GridColumn?
  fun getValue(row: Int, column: Int): Any?
}

class CellMutation(val row: Int, val column: Int, val value: Any?)

class GridRequestSource(val place: RequestPlace) {
  interface RequestPlace
}

object GridUtilCore {
  @JvmStatic
  fun createMutations(rows: ModelIndexSet, columns: ModelIndexSet, value: Any?): List<CellMutation> =
    rows.values.flatMap { r -> columns.values.map { c -> CellMutation(r, c, value) } }
}

interface GridMutator {
  fun mutate(source: GridRequestSource, mutations: List<CellMutation>, allowImmediateUpdate: Boolean)
  fun hasPendingChanges(): Boolean
}

class GridDataHookUp(val mutator: GridMutator?)

interface GridPanel {
  val component: JComponent
}

interface GridSelectionModel {
  fun setSelection(row: ModelIndex, column: ModelIndex)
}

interface CoreGrid

interface DataGrid : CoreGrid {
  val panel: GridPanel
  val resultView: JComponent
  val selectionModel: GridSelectionModel
  val dataHookup: GridDataHookUp
  fun getDataModel(type: DataAccessType): GridModel
}
