/*
 * Offers an action that starts the DataGrip onboarding tour, and a top-level function that does
 * the actual launching. update shows and enables the action only when there is a project, the tour
 * registry key is on and CourseManager lists a lesson with the onboarding id. actionPerformed then
 * hands the project to launchOnboardingTour, which moves the Learn window to the right and opens
 * that lesson.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import training.learn.CourseManager
import training.statistic.LessonStartingWay

class StartDataGripOnboardingTourAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    launchOnboardingTour(project)
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val available = project != null &&
      Registry.`is`(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY, true) &&
      CourseManager.getInstance().lessonsForModules.any { it.id == ONBOARDING_LESSON_ID }
    e.presentation.setEnabledAndVisible(available)
  }

  /**
   * update runs on a background thread; it reads only the registry and the lesson list.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}

private const val ONBOARDING_LESSON_ID = "datagrip.onboarding"

@RequiresEdt
fun launchOnboardingTour(project: Project) {
  // Returns without doing anything when no lesson has this id.
  val lesson = CourseManager.getInstance().lessonsForModules
    .firstOrNull { it.id == ONBOARDING_LESSON_ID } ?: return

  // Move the Learn tool window to the right so the tour panel sits beside the editor.
  val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Learn")
  if (toolWindow != null && toolWindow.anchor != ToolWindowAnchor.RIGHT) {
    toolWindow.setAnchor(ToolWindowAnchor.RIGHT, null)
  }

  // The start is recorded as WELCOME_SCREEN no matter who called this function.
  CourseManager.getInstance().openLesson(project, lesson, LessonStartingWay.WELCOME_SCREEN, true)
}
