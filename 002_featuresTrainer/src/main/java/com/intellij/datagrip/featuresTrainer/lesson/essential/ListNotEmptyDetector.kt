/*
 * Reports true once the component's JBList model holds at least one entry.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.ui.components.JBList
import training.dsl.TaskRuntimeContext
import java.awt.Component

internal class ListNotEmptyDetector : (TaskRuntimeContext, Component) -> Boolean {
  /**
   * The cast throws for non-JBList components; an empty model yields false.
   */
  override fun invoke(context: TaskRuntimeContext, component: Component): Boolean = (component as JBList<*>).model.size > 0
}
