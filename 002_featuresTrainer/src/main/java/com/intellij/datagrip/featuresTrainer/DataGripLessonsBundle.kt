/*
 * Looks up localized lesson strings in the messages.DataGripLessonsBundle resource bundle through
 * one shared DynamicBundle, which fills in the given params.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

object DataGripLessonsBundle {
  private val instance: DynamicBundle = DynamicBundle(DataGripLessonsBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    return instance.getMessage(key, *params)
  }
}

@NonNls
internal const val BUNDLE = "messages.DataGripLessonsBundle"
