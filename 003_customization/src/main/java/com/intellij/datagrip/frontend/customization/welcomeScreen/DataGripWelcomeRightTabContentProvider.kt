/*
 * Supplies the welcome screen's right-tab content: light and dark background vectors, localized
 * titles and button models. The titles are Suppliers from messagePointer, so their text is looked
 * up when read. The top-level factory functions below build the buttons. The documentation and
 * YouTube buttons open a browser on product resource URLs. The AI chat and plugins buttons are
 * FeatureButtonModelWithBackend instances that carry a string ID plus text and icon.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

import com.intellij.datagrip.frontend.customization.DataGripFrontendBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeRightTabContentProvider

import java.util.function.Supplier

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope

/**
 * The caller passes in the coroutine scope, and the interface property exposes it as-is.
 */
internal class DataGripWelcomeRightTabContentProvider(
  override val coroutineScope: CoroutineScope,
) : WelcomeRightTabContentProvider {
  override val backgroundImageVectorLight: ImageVector = DataGripWelcomeRightTabLightBackground

  override val backgroundImageVectorDark: ImageVector = DataGripWelcomeRightTabDarkBackground

  override val fileTypeIcon: Icon = AllIcons.General.Settings // dummy icon

  override val title: Supplier<String> = DataGripFrontendBundle.messagePointer("welcome.screen.title")

  override val secondaryTitle: Supplier<String> = DataGripFrontendBundle.messagePointer("welcome.screen.secondary.title")

  override val isDisableOptionVisible: Boolean = false

  override val buttonsPerRow: Int
    get() = 4

  /**
   * Returns only the YouTube button; the project argument is ignored.
   */
  @Composable
  override fun getAdditionalInfoButtonModels(project: Project): List<WelcomeRightTabContentProvider.InfoButtonModel> =
    listOf(createYouTubeLinkButtonModel())

  /**
   * Builds a new list on each call, in the order AI chat, plugins, documentation. The project
   * argument is not used.
   */
  @Composable
  override fun getFeatureButtonModels(project: Project): List<WelcomeRightTabContentProvider.FeatureButtonModel> =
    listOf(
      createAIChatButtonModel(),
      createPluginsButtonModel(),
      createDocumentationButtonModel(),
    )
}

/**
 * The click handler ignores both lambda arguments. Because of the !!, it throws if the product
 * defines no YouTube channel URL.
 */
internal fun createYouTubeLinkButtonModel(): WelcomeRightTabContentProvider.InfoButtonModel =
  WelcomeRightTabContentProvider.InfoButtonModel(
    DataGripFrontendBundle.message("welcome.screen.feature.youtube"),
    DataGripWelcomeScreenIcons.youTubeIconKey,
    { _, _ ->
      BrowserUtil.browse(ExternalProductResourceUrls.getInstance().youTubeChannelUrl!!.toExternalForm())
    },
  )

/**
 * Same pattern as the YouTube button, but it throws when gettingStartedPageUrl is null.
 */
internal fun createDocumentationButtonModel(): WelcomeRightTabContentProvider.FeatureButtonModel =
  WelcomeRightTabContentProvider.FeatureButtonModel(
    DataGripFrontendBundle.message("welcome.screen.feature.docs"),
    DataGripWelcomeScreenIcons.documentationIconKey,
    action = { _, _ ->
      BrowserUtil.browse(ExternalProductResourceUrls.getInstance().gettingStartedPageUrl!!.toExternalForm())
    },
  )

/**
 * Its first argument is a string ID. The text comes from the bundle and the icon from
 * DataGripWelcomeScreenIcons.
 */
internal fun createAIChatButtonModel(): WelcomeRightTabContentProvider.FeatureButtonModel =
  WelcomeRightTabContentProvider.FeatureButtonModelWithBackend(
    "datagrip.welcome.aiChat",
    text = DataGripFrontendBundle.message("welcome.screen.feature.ai.chat"),
    icon = DataGripWelcomeScreenIcons.aiChatIconKey,
  )

/**
 * Built the same way as the AI chat model, with its own ID, text and icon.
 */
internal fun createPluginsButtonModel(): WelcomeRightTabContentProvider.FeatureButtonModel =
  WelcomeRightTabContentProvider.FeatureButtonModelWithBackend(
    "datagrip.welcome.plugins",
    text = DataGripFrontendBundle.message("welcome.screen.feature.plugins"),
    icon = DataGripWelcomeScreenIcons.pluginsIconKey,
  )
