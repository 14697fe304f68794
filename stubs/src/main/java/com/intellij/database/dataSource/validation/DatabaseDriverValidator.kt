// Stand-in for the host IDE: the driver files "download", which copies the served driver jar into the drivers folder.
package com.intellij.database.dataSource.validation

import com.intellij.database.dataSource.DatabaseDriverClasspathManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.StandardCopyOption

fun interface NamedProgressive {
  fun run(indicator: ProgressIndicator)
}

object DatabaseDriverValidator {
  @JvmStatic
  fun createDownloaderTask(ds: LocalDataSource, component: Any?, project: Project): NamedProgressive = NamedProgressive { indicator ->
    val driver = ds.databaseDriver!!
    val target = DatabaseDriverClasspathManager.getInstance(project).driverFile(driver)
    indicator.text = "Downloading ${target.fileName}"
    Files.createDirectories(target.parent)
    Files.copy(driver.jar, target, StandardCopyOption.REPLACE_EXISTING)
    indicator.fraction = 1.0
  }
}
