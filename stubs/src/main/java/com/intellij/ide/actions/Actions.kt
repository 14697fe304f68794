// Stand-in for the host IDE: project closing actions and tool window activation ids.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.ide.nonModalWelcomeScreen.WelcomeScreen

abstract class CloseProjectsActionBase(text: String) : AnAction(text) {
  protected fun getProjectEvenIfNotInitialized(e: AnActionEvent): Project? = e.project

  /** Shows the welcome frame when no project is left open. */
  protected open fun showWelcomeFrameIfNeeded() {
    if (ProjectManager.getInstance().openProjects.isEmpty()) WelcomeScreen.show()
  }

  protected fun close(projects: List<Project>) {
    projects.forEach { ProjectManager.getInstance().closeProject(it) }
    showWelcomeFrameIfNeeded()
  }
}

open class CloseProjectAction : CloseProjectsActionBase("Close Project") {
  override fun actionPerformed(e: AnActionEvent) = close(listOfNotNull(getProjectEvenIfNotInitialized(e)))
}

open class CloseAllProjectsAction : CloseProjectsActionBase("Close All Projects") {
  override fun actionPerformed(e: AnActionEvent) = close(ProjectManager.getInstance().openProjects.toList())
}

class CloseOtherProjectsAction : CloseProjectsActionBase("Close Other Projects") {
  override fun actionPerformed(e: AnActionEvent) = close(ProjectManager.getInstance().openProjects.filter { it !== e.project })
}

class ActivateToolWindowAction {
  object Manager {
    @JvmStatic
    fun getActionIdForToolWindow(id: String): String = "Activate${id.replace(" ", "")}ToolWindow"
  }
}
