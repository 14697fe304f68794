// Stand-in for the host IDE's features trainer: courses, modules and lessons.
package training.learn.course

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowAnchor
import training.dsl.LessonContext
import training.dsl.TaskTestContext
import training.lang.AbstractLangSupport
import training.util.LessonEndInfo

enum class LessonType { SCRATCH, SINGLE_EDITOR, PROJECT, USER_PROJECT }

class LessonProperties(val showLearnToolwindowAtStart: Boolean = true)

abstract class LearningCourseBase(val languageId: String) {
  /** The language support that the descriptors register for [languageId]. */
  val langSupport: AbstractLangSupport by lazy {
    ExtensionPointName<Any>("training.ift.language.extension").point.adapters
      .first { it.attributes["language"] == languageId }.instance as AbstractLangSupport
  }

  abstract fun modules(): Collection<IftModule>
}

open class IftModule(val id: String, val name: String, val description: String, val primaryLanguage: AbstractLangSupport?,
                     val moduleType: LessonType, initLessons: () -> List<KLesson>) {
  val lessons: List<KLesson> by lazy { initLessons().onEach { it.module = this } }
  open val sampleFilePath: String? = null

  open fun preferredLearnWindowAnchor(project: Project): ToolWindowAnchor = ToolWindowAnchor.LEFT
}

abstract class KLesson(val id: String, val name: String) {
  lateinit var module: IftModule
  abstract val lessonContent: LessonContext.() -> Unit
  open val properties: LessonProperties = LessonProperties()
  open val alwaysRestart: Boolean = false
  open val testScriptProperties: TaskTestContext.TestScriptProperties = TaskTestContext.TestScriptProperties()

  open fun prepare(project: Project) {}

  open fun onLessonEnd(project: Project, lessonEndInfo: LessonEndInfo) {}
}
