@file:JvmName("DataGripWelcomeRightTabContentProviderKt")

package com.intellij.datagrip.frontend.customization.welcomeScreen

import com.intellij.datagrip.frontend.customization.DataGripFrontendBundle
import com.intellij.ide.BrowserUtil
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeRightTabContentProvider

/**
 * Opens the product YouTube channel in the browser. The !! throws at click time if no channel URL
 * is set.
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
 * Opens the getting-started page, and throws the same way when that URL is null.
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
 * Click handling is left to the backend, keyed by the given id.
 */
internal fun createAIChatButtonModel(): WelcomeRightTabContentProvider.FeatureButtonModel =
  WelcomeRightTabContentProvider.FeatureButtonModelWithBackend(
    "datagrip.welcome.aiChat",
    text = DataGripFrontendBundle.message("welcome.screen.feature.ai.chat"),
    icon = DataGripWelcomeScreenIcons.aIChatIconKey,
  )

/**
 * The same backend-handled model, keyed by datagrip.welcome.plugins.
 */
internal fun createPluginsButtonModel(): WelcomeRightTabContentProvider.FeatureButtonModel =
  WelcomeRightTabContentProvider.FeatureButtonModelWithBackend(
    "datagrip.welcome.plugins",
    text = DataGripFrontendBundle.message("welcome.screen.feature.plugins"),
    icon = DataGripWelcomeScreenIcons.pluginsIconKey,
  )
