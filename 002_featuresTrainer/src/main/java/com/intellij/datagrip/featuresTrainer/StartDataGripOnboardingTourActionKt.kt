@file:JvmName("StartDataGripOnboardingTourActionKt")

package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import training.learn.CourseManager
import training.statistic.LessonStartingWay

private const val ONBOARDING_LESSON_ID = "datagrip.onboarding"

@RequiresEdt
fun launchOnboardingTour(project: Project) {
  // Returns silently when the tour lesson is not registered, for example when the registry key is
  // off.
  val lesson = CourseManager.getInstance().lessonsForModules
    .firstOrNull { it.id == ONBOARDING_LESSON_ID } ?: return

  // Move the Learn tool window to the right so the tour panel sits beside the editor.
  val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Learn")
  // getToolWindow returns null when no Learn window exists. In that case the lesson still opens
  // where the window is.
  if (toolWindow != null && toolWindow.anchor != ToolWindowAnchor.RIGHT) {
    toolWindow.setAnchor(ToolWindowAnchor.RIGHT, null)
  }

  CourseManager.getInstance().openLesson(project, lesson, LessonStartingWay.WELCOME_SCREEN, true)
}
