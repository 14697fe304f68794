// Stand-in for the host IDE: projects and the project manager.
package com.intellij.openapi.project

import com.intellij.ide.plugins.PluginLoader
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class Project(val basePath: String) : Disposable {
  val name: String = Path.of(basePath).fileName?.toString() ?: basePath
  val messageBus = MessageBus(this)
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  var isDisposed = false
    private set

  private val userData = ConcurrentHashMap<Key<*>, Any>()
  private val services = ConcurrentHashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  /** A service may ask for others while it is created, so it is created outside the map's update. */
  @Suppress("UNCHECKED_CAST")
  fun <T> getService(cls: Class<T>): T =
    (services[cls] ?: PluginLoader.instantiate(cls.name, this).let { services.putIfAbsent(cls, it) ?: it }) as T

  /**
   * Services created by getService are not disposed here, while IntelliJ disposes a project's
   * Disposable services along with it.
   */
  override fun dispose() {
    isDisposed = true
    coroutineScope.cancel()
  }

  override fun toString() = "Project($name)"
}

interface ProjectManagerListener {
  fun projectOpened(project: Project) {}
  fun projectClosed(project: Project) {}
}

class ProjectManager {
  private val projects = CopyOnWriteArrayList<Project>()
  val openProjects: Array<Project> get() = projects.toTypedArray()

  /** Opens [path]: the frame with its tool windows, then project-opened and the project activities. */
  fun openProject(path: Path): Project {
    val project = Project(path.toAbsolutePath().toString())
    projects += project
    val app = ApplicationManager.getApplication()
    app.invokeAndWait {
      WindowManager.getInstance().allocateFrame(project)
      app.messageBus.syncPublisher(TOPIC).projectOpened(project)
    }
    project.coroutineScope.launch {
      for (activity in ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList) {
        activity.execute(project)
      }
    }
    return project
  }

  fun closeProject(project: Project): Boolean {
    if (!projects.remove(project)) return false
    ApplicationManager.getApplication().invokeAndWait {
      ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).projectClosed(project)
      WindowManager.getInstance().releaseFrame(project)
    }
    project.dispose()
    return true
  }

  companion object {
    @JvmField
    val TOPIC = Topic("project manager", ProjectManagerListener::class.java)
    private val instance = ProjectManager()

    @JvmStatic
    fun getInstance(): ProjectManager = instance
  }
}
