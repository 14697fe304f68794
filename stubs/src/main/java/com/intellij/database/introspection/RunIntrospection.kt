// Stand-in for the host IDE: introspection over JDBC metadata into a basic model, off the EDT.
package com.intellij.database.introspection

import com.intellij.database.BasicModelRegistry
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.BasicModel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class IntrospectionTask(val dataSourceId: String)

object IntrospectionTasks {
  @JvmStatic
  fun prepareGeneralTask(dataSourceId: String) = IntrospectionTask(dataSourceId)
}

object RunIntrospection {
  @JvmStatic
  fun runAsyncIntrospection(project: Project, ds: LocalDataSource, task: IntrospectionTask) {
    ApplicationManager.getApplication().executeOnPooledThread {
      val tables = LinkedHashMap<String, MutableMap<String, List<String>>>()
      // Reads only tables of type TABLE and their column names, while the IDE's introspection also
      // reads views, keys, routines and other objects.
      ds.connect().use { c ->
        c.metaData.getTables(null, null, "%", arrayOf("TABLE")).use { rs ->
          while (rs.next()) tables.getOrPut(rs.getString("TABLE_SCHEM")) { LinkedHashMap() }[rs.getString("TABLE_NAME")] = emptyList()
        }
        for ((schema, byName) in tables) for (table in byName.keys) {
          byName[table] = c.metaData.getColumns(null, schema, table, "%").use { rs -> generateSequence { if (rs.next()) rs.getString("COLUMN_NAME") else null }.toList() }
        }
      }
      BasicModelRegistry.instance().models[task.dataSourceId] = BasicModel(tables)
      ApplicationManager.getApplication().invokeLater { DataSourceStorage.getProjectStorage(project).listeners.forEach { it() } }
    }
  }
}
