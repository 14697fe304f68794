// Stand-in for the host IDE: recent projects (the last open project paths, stored) and the browser (prints the address).
package com.intellij.ide

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.ProjectManager

open class RecentProjectsManager {
  fun updateLastProjectPath() {
    val paths = ProjectManager.getInstance().openProjects.joinToString(java.io.File.pathSeparator) { it.basePath }
    PropertiesComponent.getInstance().setValue("recentProjects.lastOpened", paths)
  }

  companion object {
    private val instance: RecentProjectsManager = RecentProjectsManagerBase()

    @JvmStatic
    fun getInstance(): RecentProjectsManager = instance
  }
}

class RecentProjectsManagerBase : RecentProjectsManager()

object BrowserUtil {
  @JvmStatic
  fun browse(url: String) = println("Browser opens $url")
}
