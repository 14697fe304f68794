/*
 * Tells a lesson whether a component is the query execution settings button in the playground
 * console, by matching the action id and then its location.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import training.dsl.TaskRuntimeContext
import java.awt.Component

internal class QueryExecutionSettingsDetector : (TaskRuntimeContext, Component) -> Boolean {
  override fun invoke(context: TaskRuntimeContext, component: Component): Boolean {
    // The cast throws for any non-ActionButton component, and && checks the console only after the
    // id matches.
    return ActionManager.getInstance().getId((component as ActionButton).action) == "QueryExecution.Settings" &&
           OnboardingComponentLookup.isInPlaygroundConsole(component, context.project)
  }
}
