// Stand-in for the host IDE: toolbar buttons of actions, and the customizers run when actions are registered.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.project.Project
import javax.swing.JButton

class ActionButton(val action: AnAction, project: Project?, place: String) :
  JButton(action.templatePresentation.text.takeIf { action.templatePresentation.icon == null }, action.templatePresentation.icon) {
  init {
    toolTipText = action.templatePresentation.text
    addActionListener { ActionManager.getInstance().performAction(action, project, place, this) }
  }
}

interface ActionConfigurationCustomizer {
  suspend fun customize(actionRegistrar: ActionRuntimeRegistrar)

  interface LightCustomizeStrategy
}
