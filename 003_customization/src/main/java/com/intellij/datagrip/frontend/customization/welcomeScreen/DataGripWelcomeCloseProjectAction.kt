package com.intellij.datagrip.frontend.customization.welcomeScreen

import com.intellij.ide.RecentProjectsManager
import com.intellij.ide.actions.CloseProjectAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.WindowManager

internal class DataGripWelcomeCloseProjectAction : CloseProjectAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event carries no project.
    val project = getProjectEvenIfNotInitialized(e) ?: return

    val openProjects = ProjectManager.getInstance().openProjects

    // We should close the app if there is only one, the current project
    if (openProjects.singleOrNull() == project) {
      // When this is the only open project, saves the same state as the close-all action and
      // exits.
      RecentProjectsManager.getInstance().updateLastProjectPath()
      WindowManager.getInstance().updateDefaultFrameInfoOnProjectClose(project)
      exitApplication()
    }
    else {
      // With other projects open, the normal close runs, and the override below keeps the welcome
      // frame hidden.
      super.actionPerformed(e)
    }
  }

  // The welcome frame is never shown after closing a project
  override fun showWelcomeFrameIfNeeded() = Unit
}
