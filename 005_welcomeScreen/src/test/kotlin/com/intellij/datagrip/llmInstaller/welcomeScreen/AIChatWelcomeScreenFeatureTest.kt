/*
 * Checks that clicking the AI chat feature key through WelcomeScreenFeatureBackend.click activates
 * the AIAssistant tool window and puts it on screen, starting from an inactive window in a freshly
 * opened project.
 */
package com.intellij.datagrip.llmInstaller.welcomeScreen

import com.intellij.idea.StandInHost
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenFeatureBackend
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.SwingUtilities

class AIChatWelcomeScreenFeatureTest {
  @Test
  fun `a click on the AI chat key activates the AIAssistant tool window`() {
    StandInHost.start()
    val project = ProjectManager.getInstance().openProject(Files.createTempDirectory("project"))
    SwingUtilities.invokeAndWait {
      val aiAssistant = ToolWindowManager.getInstance(project).getToolWindow("AIAssistant")!!
      assertFalse(aiAssistant.isActive)
      // The window state is read right after the click, in the same dispatch-thread block.
      assertTrue(WelcomeScreenFeatureBackend.click("datagrip.welcome.aiChat", project))
      assertTrue(aiAssistant.isActive)
      assertTrue(aiAssistant.component.isShowing)
    }
  }
}
