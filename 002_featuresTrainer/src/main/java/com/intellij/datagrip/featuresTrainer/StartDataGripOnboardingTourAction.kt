package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry
import training.learn.CourseManager

class StartDataGripOnboardingTourAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    launchOnboardingTour(project)
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val available = project != null &&
      Registry.`is`(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY, true) &&
      CourseManager.getInstance().lessonsForModules.any { it.id == "datagrip.onboarding" }
    e.presentation.setEnabledAndVisible(available)
  }

  /**
   * update runs off the EDT, so it must only read state.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
