/*
 * Tells a lesson whether a component is the view options button in the database tool window, by
 * matching the button's action id and then its location.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import training.dsl.TaskRuntimeContext
import java.awt.Component

internal class ViewOptionsActionDetector : (TaskRuntimeContext, Component) -> Boolean {
  override fun invoke(context: TaskRuntimeContext, component: Component): Boolean {
    // The cast throws for any non-ActionButton component, and && checks the tool window only after
    // the id matches.
    return ActionManager.getInstance().getId((component as ActionButton).action) == "DatabaseViewOptions" &&
           OnboardingComponentLookup.isInDatabaseToolWindow(component, context.project)
  }
}
