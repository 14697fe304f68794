// Stand-in for the host IDE: where a data source's driver files are looked for.
package com.intellij.database.dataSource.artifacts

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.project.Project

class DatabaseArtifactContext(val project: Project, val dataSource: LocalDataSource) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project, ds: LocalDataSource) = DatabaseArtifactContext(project, ds)
  }
}
