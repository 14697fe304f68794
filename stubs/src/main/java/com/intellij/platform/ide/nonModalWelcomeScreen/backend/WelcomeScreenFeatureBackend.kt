// Stand-in for the host IDE: welcome screen feature backends, which get the clicks on backend buttons by key.
package com.intellij.platform.ide.nonModalWelcomeScreen.backend

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

abstract class WelcomeScreenFeatureBackend {
  abstract val featureKey: String

  abstract fun onClick(project: Project)

  companion object {
    val EP_NAME = ExtensionPointName<WelcomeScreenFeatureBackend>("com.intellij.platform.ide.welcomeScreenFeatureBackend")

    /** Sends a click on [featureKey] to its backend; false when none has that key. */
    fun click(featureKey: String, project: Project): Boolean {
      val backend = EP_NAME.extensionList.firstOrNull { it.featureKey == featureKey } ?: return false
      backend.onClick(project)
      return true
    }
  }
}

/** Activates tool window [toolWindowId] on a click. */
abstract class WelcomeScreenToolwindowFeatureBackend : WelcomeScreenFeatureBackend() {
  abstract val toolWindowId: String

  override fun onClick(project: Project) {
    ToolWindowManager.getInstance(project).getToolWindow(toolWindowId)?.activate(null)
  }
}
