/*
 * Checks that clicking the plugins feature key through WelcomeScreenFeatureBackend.click opens the
 * settings dialog at its Plugins page. It starts StandInHost and opens a project in a fresh
 * temporary folder first.
 */
package com.intellij.datagrip.common.welcomeScreen

import com.intellij.idea.StandInHost
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenFeatureBackend
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JDialog
import javax.swing.SwingUtilities

class PluginsWelcomeScreenFeatureTest {
  @Test
  fun `a click on the plugins key opens the Plugins settings page`() {
    StandInHost.start()
    val project = ProjectManager.getInstance().openProject(Files.createTempDirectory("project"))
    SwingUtilities.invokeAndWait {
      assertTrue(WelcomeScreenFeatureBackend.click(DataGripWelcomeScreenFeatureIds.PLUGINS, project))
      // single throws unless exactly one JDialog is showing, so any other dialog left open makes
      // this test fail.
      val dialog = java.awt.Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing }
      val settings = DialogWrapper.findInstance(dialog.rootPane) as SettingsDialog
      assertEquals("Plugins", settings.selectedPage)
    }
  }
}
