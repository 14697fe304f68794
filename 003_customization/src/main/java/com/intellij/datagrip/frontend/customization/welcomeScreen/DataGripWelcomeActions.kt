/*
 * Exits the application on a later event-dispatch turn, and does nothing in unit-test mode.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import com.intellij.openapi.application.ApplicationManager

internal fun exitApplication() {
  val app = ApplicationManager.getApplication()

  if (app.isUnitTestMode) return

  app.invokeLater {
    app.exit()
  }
}
