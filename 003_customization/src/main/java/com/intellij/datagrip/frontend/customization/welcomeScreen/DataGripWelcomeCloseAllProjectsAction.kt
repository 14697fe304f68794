/*
 * Turns close-all-projects into quitting the application. It records the last project path and
 * each open project's frame info before calling exitApplication.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import com.intellij.ide.RecentProjectsManager
import com.intellij.ide.actions.CloseAllProjectsAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.WindowManager

internal class DataGripWelcomeCloseAllProjectsAction : CloseAllProjectsAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Stops silently when no project comes with the event; the project itself is not used
    // afterwards.
    getProjectEvenIfNotInitialized(e) ?: return

    RecentProjectsManager.getInstance().updateLastProjectPath()

    ProjectManager.getInstance().openProjects.forEach { WindowManager.getInstance().updateDefaultFrameInfoOnProjectClose(it) }

    exitApplication()
  }
}
