// Stand-in for the host IDE: a data source as the models see it, and a basic model read over JDBC.
package com.intellij.database.model

interface RawDataSource {
  val name: String
  val uniqueId: String
}

/** The tables of a data source, by schema, with their column names. */
class BasicModel(val tables: Map<String, Map<String, List<String>>>)
