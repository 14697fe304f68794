package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes any leftover playground data sources from [DataSourceStorage] on project open.
 * Playground data sources are identified by the `intellij.datagrip.playground`
 * additional property.
 */
class DataGripPlaygroundCleanupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val storage = DataSourceStorage.getProjectStorage(project)
    // Only LocalDataSource entries carrying the playground property are removed; other data
    // sources are never touched.
    val leftovers = storage.dataSources
      .filterIsInstance<LocalDataSource>()
      .filter { it.getAdditionalProperty(PLAYGROUND_MARKER_PROPERTY) != null }
    // Returns early so no EDT switch happens when there is nothing to remove.
    if (leftovers.isEmpty()) return
    // Storage changes are applied on the EDT; the filtering above runs in the activity's own
    // context.
    withContext(Dispatchers.EDT) {
      leftovers.forEach { storage.removeDataSource(it) }
    }
  }
}
