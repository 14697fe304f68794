package com.intellij.datagrip.common.welcomeScreen

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenFeatureBackend

/**
 * Opens the Plugins settings page when the welcome screen's Plugins button is clicked.
 */
internal class DataGripPluginsWelcomeScreenFeature : WelcomeScreenFeatureBackend() {
  override val featureKey: String = DataGripWelcomeScreenFeatureIds.PLUGINS

  override fun onClick(project: Project) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, "Plugins")
  }
}
