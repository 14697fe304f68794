/*
 * Shows a dismissible onboarding-tour banner in the right tab of the non-modal welcome screen. The
 * banner appears only while both an advanced setting and a registry flag are on. Its button
 * launches the tour for the project, and its close button hides it and turns the setting off so
 * later checks skip it. The background image is chosen by theme and decoded once per path.
 */
package com.intellij.datagrip.frontend.welcomeScreen.featuresTrainer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.intellij.datagrip.featuresTrainer.DataGripLearningCourse
import com.intellij.datagrip.featuresTrainer.launchOnboardingTour
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeScreenRightTabBannerProvider
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.skia.Image

private const val SHOW_BANNER_SETTING_ID = "welcome.screen.non.modal.tour.enabled"

internal class DataGripWelcomeRightTabBannerProvider : WelcomeScreenRightTabBannerProvider {
  override fun isApplicable(project: Project): Boolean {
    return bannerIsEnabled()
  }

  @Composable
  override fun Banner(
    project: Project,
    modifier: Modifier
  ) {
    if (!bannerIsEnabled()) return
    // The setting is copied into Compose state so that closing the banner hides it at once,
    // without re-reading the setting.
    val showBanner = remember { mutableStateOf(isEnabledByUser()) }
    if (!showBanner.value) return

    // Skip the banner if its background image could not be loaded
    val bannerBackground = createBannerPainter() ?: return

    DataGripWelcomeRightTabBanner(
      DatagripFrontendWelcomeScreenFeatureTrainerBundle.message("welcome.screen.banner.title"),
      DatagripFrontendWelcomeScreenFeatureTrainerBundle.message("welcome.screen.banner.description"),
      modifier,
      bannerBackground,
      DatagripFrontendWelcomeScreenFeatureTrainerBundle.message("welcome.screen.banner.button.text"),
      onButtonClick = remember(project) {
        {
          launchOnboardingTour(project)
        }
      },
      onCloseClick = remember(this) {
        {
          // The state change hides the banner now; the setting write makes isApplicable and
          // bannerIsEnabled return false afterwards.
          showBanner.value = false
          setEnabledByUser(false)
        }
      },
      DatagripFrontendWelcomeScreenFeatureTrainerBundle.message("welcome.screen.banner.close.button.hint")
    )
  }

  /**
   * Read during composition because JewelTheme.isDark is composable, so switching between dark and
   * light themes gives the other path.
   */
  @get:Composable
  private val bannerBackgroundImagePath: String
    get() {
      return if (JewelTheme.isDark) {
        "/images/bannerBackground_dark.png"
      }
      else {
        "/images/bannerBackground_light.png"
      }
    }

  private fun bannerIsEnabled(): Boolean {
    // The registry default is false, so the banner stays off unless the tour key is set.
    return isEnabledByUser() && Registry.`is`(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY, false)
  }

  private fun isEnabledByUser(): Boolean {
    return AdvancedSettings.getBoolean(SHOW_BANNER_SETTING_ID)
  }

  private fun setEnabledByUser(value: Boolean) {
    AdvancedSettings.setBoolean(SHOW_BANNER_SETTING_ID, value)
  }

  @Composable
  private fun createBannerPainter(): BitmapPainter? {
    val bannerBackgroundImagePath = bannerBackgroundImagePath
    // Keyed on the path, so the image is decoded again only when a theme change alters the path.
    return remember(bannerBackgroundImagePath) {
      runCatching {
        // A missing resource is raised as an exception so it is logged below like a decoding
        // failure.
        val imageBytes = DataGripWelcomeRightTabBannerProvider::class.java.getResourceAsStream(bannerBackgroundImagePath)?.use { it.readBytes() } ?: error("Banner image resource not found")
        val skiaImage = Image.makeFromEncoded(imageBytes)
        BitmapPainter(skiaImage.toComposeImageBitmap())
      }.onFailure {
        // Any failure is logged and becomes null, which makes Banner return without drawing.
        LOG.error("Failed to load banner image from path: $bannerBackgroundImagePath", it)
      }.getOrNull()
    }
  }

  companion object {
    private val LOG = logger<DataGripWelcomeRightTabBannerProvider>()
  }
}
