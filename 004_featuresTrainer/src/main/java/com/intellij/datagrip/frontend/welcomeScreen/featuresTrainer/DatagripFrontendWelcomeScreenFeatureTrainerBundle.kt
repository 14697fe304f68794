/*
 * Gives typed access to the localized banner strings in the named message bundle; the PropertyKey
 * annotation lets the IDE check keys, and params fill the message placeholders.
 */
package com.intellij.datagrip.frontend.welcomeScreen.featuresTrainer

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.DatagripFrontendWelcomeScreenFeaturesTrainerBundle"

internal object DatagripFrontendWelcomeScreenFeatureTrainerBundle {
  private val instance = DynamicBundle(
    DatagripFrontendWelcomeScreenFeatureTrainerBundle::class.java,
    BUNDLE
  )

  @JvmStatic
  fun message(
    @PropertyKey(resourceBundle = BUNDLE) key: String,
    vararg params: Any
  ): String = instance.getMessage(
    key,
    *params
  )
}
