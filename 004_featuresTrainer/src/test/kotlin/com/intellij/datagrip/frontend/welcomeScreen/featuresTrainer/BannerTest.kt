/*
 * Checks the welcome-screen banner: it applies only while the onboarding tour property is true,
 * and it draws a light or a dark background by theme. Its button starts the onboarding lesson, and
 * once closed it stops applying. The banner is rendered in a 416 by 140 Compose scene on the
 * dispatch thread and probed through one pixel's color.
 */
package com.intellij.datagrip.frontend.welcomeScreen.featuresTrainer

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import com.intellij.idea.StandInHost
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeScreenRightTabBannerProvider
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.skia.Bitmap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import training.learn.CourseManager
import java.nio.file.Files
import javax.swing.SwingUtilities

class BannerTest {
  @Test
  fun `banner shows when enabled, starts the tour and stays closed once closed`() {
    StandInHost.start()
    val project = ProjectManager.getInstance().openProject(Files.createTempDirectory("project"))
    val provider = ExtensionPointName<WelcomeScreenRightTabBannerProvider>("com.intellij.platform.ide.welcomeScreenRightTabBanner").extensionList.single()
    assertFalse(provider.isApplicable(project))
    System.setProperty("datagrip.onboarding.tour.enabled", "true")
    assertTrue(provider.isApplicable(project))

    SwingUtilities.invokeAndWait {
      val scene = ImageComposeScene(416, 140) { provider.Banner(project, Modifier) }
      // Renders a new frame and reads the ARGB color at (350, 120); 0 after closing means nothing
      // is drawn there.
      fun pixel() = Bitmap.makeFromImage(scene.render()).getColor(350, 120)
      fun click(x: Float, y: Float) {
        scene.sendPointerEvent(PointerEventType.Press, Offset(x, y))
        scene.sendPointerEvent(PointerEventType.Release, Offset(x, y))
        scene.render()
      }
      assertEquals(0xFFE6E0FA.toInt(), pixel())
      JewelTheme.dark.value = true
      assertEquals(0xFF3B2F6B.toInt(), pixel())
      JewelTheme.dark.value = false

      // The press at (40, 108) must start the onboarding lesson, and the press at (396, 18), near
      // the top-right corner, must close the banner.
      click(40f, 108f)
      assertEquals("datagrip.onboarding", CourseManager.getInstance().runs.getValue(project).lesson.id)
      click(396f, 18f)
      assertEquals(0, pixel())
      scene.close()
    }
    // Closing writes the advanced setting off, so the provider stops applying although the system
    // property is still true.
    assertFalse(AdvancedSettings.getBoolean("welcome.screen.non.modal.tour.enabled"))
    assertFalse(provider.isApplicable(project))
  }
}
