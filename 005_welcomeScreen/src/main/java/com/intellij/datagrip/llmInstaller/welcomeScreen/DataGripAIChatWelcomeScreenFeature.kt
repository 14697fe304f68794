/*
 * Binds the welcome-screen feature key "datagrip.welcome.aiChat" to the tool window id
 * "AIAssistant" through two constant overrides.
 */
package com.intellij.datagrip.llmInstaller.welcomeScreen

import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenToolwindowFeatureBackend

internal class DataGripAIChatWelcomeScreenFeature : WelcomeScreenToolwindowFeatureBackend() {
  override val featureKey: String = "datagrip.welcome.aiChat"
  override val toolWindowId: String = "AIAssistant"
}
