@file:JvmName("DataGripLessonsBundleKt")

package com.intellij.datagrip.featuresTrainer

import org.jetbrains.annotations.NonNls

/**
 * The base name must match the properties file path and the PropertyKey references.
 */
@NonNls
internal const val BUNDLE = "messages.DataGripLessonsBundle"
