/*
 * Builds the SQL learning course from one module, an onboarding module with a single tour lesson,
 * or from no modules when the onboarding tour registry key is off. The module gets its lessons
 * through a factory lambda handed to IftModule and asks for the Learn tool window to sit on the
 * right.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.datagrip.featuresTrainer.lesson.essential.DataGripOnboardingTourLesson
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowAnchor
import training.learn.course.IftModule
import training.learn.course.KLesson
import training.learn.course.LearningCourseBase
import training.learn.course.LessonType

class DataGripLearningCourse : LearningCourseBase("SQL") {
  override fun modules(): Collection<IftModule> {
    // The onboarding tour can be switched off through the registry.
    if (!Registry.`is`(ONBOARDING_TOUR_REGISTRY_KEY, true)) {
      // The key counts as enabled when unset, so an empty course appears only after it is
      // explicitly turned off.
      return emptyList()
    }
    return listOf(DataGripOnboardingModule { listOf(DataGripOnboardingTourLesson()) })
  }

  /**
   * Its id matches the one the tool window resizer looks up to unfold the module.
   */
  private inner class DataGripOnboardingModule(initLessons: () -> List<KLesson>) : IftModule(
    "DataGrip.Onboarding",
    DataGripLessonsBundle.message("datagrip.onboarding.module.name"),
    DataGripLessonsBundle.message("datagrip.onboarding.module.description"),
    langSupport,
    LessonType.USER_PROJECT,
    initLessons,
  ) {
    /**
     * Null, since lessons of this module run in the user's project rather than a sample file.
     */
    override val sampleFilePath: String? = null

    override fun preferredLearnWindowAnchor(project: Project): ToolWindowAnchor {
      return ToolWindowAnchor.RIGHT
    }
  }

  companion object {
    /**
     * Also read by StartDataGripOnboardingTourAction.
     */
    const val ONBOARDING_TOUR_REGISTRY_KEY: String = "datagrip.onboarding.tour.enabled"
  }
}
