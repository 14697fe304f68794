/*
 * Creates an in-memory H2 playground data source for a DataGrip tour, seeded with a small users
 * table, and registers it in the project's data source storage. `create` runs on a background
 * thread and resolves the H2 driver, then builds the URL and credentials. Inside `invokeAndWait`
 * on the application thread, it removes earlier data sources tagged with the marker property and
 * adds the new one in the violet color. `ensureDriverDownloaded` then starts a cancellable
 * background download of the driver files if they are missing, using the coroutine scope of
 * `H2PlaygroundCoroutineService`.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.DatabaseDriverClasspathManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.database.dataSource.validation.DatabaseDriverValidator
import com.intellij.database.dataSource.validation.NamedProgressive
import com.intellij.database.explorer.ColorBunches
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.view.DatabaseColorManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * `create` treats every `LocalDataSource` with this property set to a non-null value as an old
 * playground and removes it.
 */
const val PLAYGROUND_MARKER_PROPERTY: String = "intellij.datagrip.playground"

object H2PlaygroundDataSource {
  private val LOG: Logger = logger<H2PlaygroundDataSource>()

  /**
   * Backslash-escaped semicolons keep the statements inside the single INIT setting, so H2 does
   * not read them as URL setting separators. `DROP ALL OBJECTS` clears the database before the
   * table is recreated.
   */
  private const val DEFAULT_INIT_SQL = "DROP ALL OBJECTS\\;" +
      "CREATE TABLE users (id INT PRIMARY KEY, name VARCHAR(50), city VARCHAR(50))\\;" +
      "INSERT INTO users VALUES (1, 'Alice', 'Berlin'), (2, 'Bob', 'Tokyo'), (3, 'Carol', 'Paris')"

  /**
   * The random UUID loses its dashes and only the first 12 hex characters are kept, so each call
   * names a different in-memory database.
   */
  private fun freshDbName(): String =
    "datagrip_tour_${UUID.randomUUID().toString().replace("-", "").take(12)}"

  /**
   * @return the fully-resolved [LocalDataSource] on success, or null if the H2 driver
   * could not be located. Previous playground data sources are always removed from the
   * project storage; the new one is added and the driver-download task is enqueued only
   * when a driver was actually found.
   */
  @RequiresBackgroundThread
  fun create(project: Project,
             name: String,
             downloadTaskTitle: String = DatabaseBundle.message("progress.title.downloading", name)): LocalDataSource? {
    val storage = DataSourceStorage.getProjectStorage(project)
    var ds: LocalDataSource? = null
    var driver: DatabaseDriver? = null
    try {
      driver = DbImplUtilCore.guessDatabaseDriver(Dbms.H2)
      if (driver != null) {
        // The URL template is the one whose name equals "In-memory". `DB_CLOSE_DELAY=-1` keeps the
        // in-memory database alive after its last connection closes.
        val url = JdbcUrlParserUtil.SimpleDataSourceURLBuilder.create(driver, setOf("database")) { it == "In-memory" }
          .setDatabase(freshDbName())
          .build() +
          ";DB_CLOSE_DELAY=-1;INIT=$DEFAULT_INIT_SQL"

        val source = driver.createDataSource(name).apply {
          urlSmart = url
          username = "sa"
          // The password is saved with `MEMORY` storage and written through `DatabaseCredentials`
          // just below, so the data source carries no stored secret of its own.
          passwordStorage = LocalDataSource.Storage.MEMORY
          setAdditionalProperty(PLAYGROUND_MARKER_PROPERTY, "true")
        }
        DatabaseCredentials.getInstance().storePassword(source, OneTimeString("sa"))
        ds = source
      }
    }
    finally {
      // Stale playground data sources are dropped even when creating the new one failed.
      ApplicationManager.getApplication().invokeAndWait {
        // Matches are copied with `toList` first, so the storage is not changed while the sequence
        // is still reading it.
        storage.dataSources.asSequence()
          .filterIsInstance<LocalDataSource>()
          .filter { it.getAdditionalProperty(PLAYGROUND_MARKER_PROPERTY) != null }
          .toList()
          .forEach(storage::removeDataSource)


        // `ds` stays null when no driver was found or an exception was thrown before it was
        // assigned; then only the removal happens.
        ds?.let {
          storage.addDataSource(it)
          DatabaseColorManager.setDeclaredColorId(project, it, ColorBunches.getVioletBunch().idStr)
        }
      }
    }

    // Without a driver, callers get null and nothing new is added to the storage.
    if (ds == null) {
      if (driver == null) {
        LOG.error("Cannot find H2 database driver — playground data source will not be created")
      }
      return null
    }

    ensureDriverDownloaded(project, ds, downloadTaskTitle)
    return ds
  }

  /**
   * Runs the IDE's standard "Download Driver Files" task for [ds] in the background with a
   * cancellable progress, unless the driver files are already present.
   */
  @RequiresBackgroundThread
  fun ensureDriverDownloaded(project: Project,
                             ds: LocalDataSource,
                             title: String = DatabaseBundle.message("progress.title.downloading", ds.name)) {
    // A data source with no driver has nothing to download, so the method returns at once.
    val driver = ds.databaseDriver ?: return
    val context = DatabaseArtifactContext.getInstance(project, ds)
    if (DatabaseDriverClasspathManager.getInstance(project).hasDriverFiles(driver, context)) return
    val downloader: NamedProgressive = DatabaseDriverValidator.createDownloaderTask(ds, null, project)

    // `launch` returns immediately, so `create` gives back the data source before the download
    // finishes.
    project.service<H2PlaygroundCoroutineService>().cs.launch {
      withBackgroundProgress(project, title, cancellable = true) {
        coroutineToIndicator { indicator -> downloader.run(indicator) }
      }
    }
  }

}
