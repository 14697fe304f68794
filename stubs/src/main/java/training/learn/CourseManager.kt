// Stand-in for the host IDE's features trainer: the course manager over the courses that the descriptors register.
package training.learn

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.ToolWindowManager
import training.dsl.LessonRun
import training.learn.course.IftModule
import training.learn.course.KLesson
import training.learn.course.LearningCourseBase
import training.statistic.LessonStartingWay
import training.ui.LearnPanel

class CourseManager {
  /** The lesson running in each project. */
  val runs = HashMap<Project, LessonRun>()
  var unfoldModuleOnInit: IftModule? = null
    private set

  init {
    ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
      override fun projectClosed(project: Project) {
        runs.remove(project)?.end(false)
      }
    })
  }

  val modules: List<IftModule>
    get() = ExtensionPointName<LearningCourseBase>("training.ift.learning.course").extensionList.flatMap { it.modules() }

  val lessonsForModules: List<KLesson> get() = modules.flatMap { it.lessons }

  fun setUnfoldModuleOnInit(module: IftModule) {
    unfoldModuleOnInit = module
  }

  /** Shows the Learn tool window and runs [lesson] in it. */
  fun openLesson(project: Project, lesson: KLesson, startingWay: LessonStartingWay, forceStartLesson: Boolean = false) {
    // startingWay is ignored here, while the trainer records it in its usage statistics.
    runs.remove(project)?.end(false)
    ToolWindowManager.getInstance(project).getToolWindow("Learn")?.show(null)
    val panel = LearnPanel.getInstance(project)
    panel.clearMessages()
    runs[project] = LessonRun(project, lesson).also { it.start(panel) }
  }

  companion object {
    private val INSTANCE by lazy { CourseManager() }

    @JvmStatic
    fun getInstance(): CourseManager = INSTANCE
  }
}
