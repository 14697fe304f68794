package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the project-level coroutine scope used for the H2 playground.
 */
@Service(Service.Level.PROJECT)
internal class H2PlaygroundCoroutineService(val cs: CoroutineScope)
