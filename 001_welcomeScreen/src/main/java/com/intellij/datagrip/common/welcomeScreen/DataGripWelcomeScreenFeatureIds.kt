/*
 * Defines two compile-time string constants, one per welcome-screen feature key.
 */
package com.intellij.datagrip.common.welcomeScreen

object DataGripWelcomeScreenFeatureIds {
  const val AI_CHAT = "datagrip.welcome.aiChat"
  const val PLUGINS = "datagrip.welcome.plugins"
}
