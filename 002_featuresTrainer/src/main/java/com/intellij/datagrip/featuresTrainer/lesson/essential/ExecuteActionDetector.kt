/*
 * Tells a lesson whether a component is the execute button of the playground console, by matching
 * the button's action id and then its location.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import training.dsl.TaskRuntimeContext
import java.awt.Component

internal class ExecuteActionDetector : (TaskRuntimeContext, Component) -> Boolean {
  override fun invoke(context: TaskRuntimeContext, component: Component): Boolean {
    // The cast throws for any non-ActionButton component, and && runs the playground-console check
    // only after the id matches.
    return ActionManager.getInstance().getId((component as ActionButton).action) == "Console.Jdbc.Execute" &&
           OnboardingComponentLookup.isInPlaygroundConsole(component, context.project)
  }
}
