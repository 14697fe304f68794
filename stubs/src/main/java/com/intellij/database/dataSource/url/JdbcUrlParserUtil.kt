// Stand-in for the host IDE: JDBC URLs built from a driver's URL templates.
package com.intellij.database.dataSource.url

import com.intellij.database.dataSource.DatabaseDriver

object JdbcUrlParserUtil {
  class SimpleDataSourceURLBuilder private constructor(private val template: String) {
    private var database = ""

    fun setDatabase(database: String) = apply { this.database = database }

    fun build(): String = template.replace("{database}", database)

    companion object {
      /** Uses the first template whose name [acceptName] takes and that has every one of [params]. */
      @JvmStatic
      fun create(driver: DatabaseDriver, params: Set<String>, acceptName: (String) -> Boolean): SimpleDataSourceURLBuilder =
        SimpleDataSourceURLBuilder(driver.urlTemplates.entries.first { (name, t) -> acceptName(name) && params.all { "{$it}" in t } }.value)
    }
  }
}
