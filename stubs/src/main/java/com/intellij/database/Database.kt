// Stand-in for the host IDE: database kinds, messages and the model registry.
package com.intellij.database

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.BasicModel

enum class Dbms { H2 }

object DatabaseBundle {
  private val messages = mapOf("progress.title.downloading" to "Downloading driver files for {0}")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = java.text.MessageFormat.format(messages.getValue(key), *params)
}

/** Basic models by data source; the tree node of a data source is the data source itself. */
class BasicModelRegistry {
  val models = java.util.concurrent.ConcurrentHashMap<String, BasicModel>()

  fun getDataSourceNode(ds: LocalDataSource): Any = ds

  companion object {
    private val instance = BasicModelRegistry()

    @JvmStatic
    fun instance() = instance
  }
}
