@file:JvmName("DataGripLearnToolWindowResizerKt")

package com.intellij.datagrip.featuresTrainer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Minimum width for the Learn tool window, in pixels.
 */
internal const val MIN_LEARN_TOOL_WINDOW_WIDTH = 450

internal const val COPY_LESSON_TEXT_REGISTRY_KEY = "datagrip.onboarding.copyLessonText"

/**
 * Only ever set to true here, so once added, the listener stays registered.
 */
internal val copyLessonTextListenerInstalled = AtomicBoolean(false)

/**
 * Resolved reflectively; null if `training.ui.LessonMessagePane` cannot be loaded,
 * in which case the copy listener does nothing.
 */
internal val LESSON_MESSAGE_PANE_CLASS: Class<*>? = runCatching {
  // runCatching turns any Throwable from loading into null, not just ClassNotFoundException.
  Class.forName("training.ui.LessonMessagePane")
}.getOrNull()
