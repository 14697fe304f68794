// Stand-in for the host IDE: how grid data is read, and where a grid request comes from.
package com.intellij.database.run.ui

import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.ModelIndexSet

enum class DataAccessType { DATABASE_DATA, DATA_WITH_MUTATIONS }

class DataGridRequestPlace(val grid: CoreGrid, val rows: ModelIndexSet, val columns: ModelIndexSet) : GridRequestSource.RequestPlace
