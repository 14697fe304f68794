package com.intellij.datagrip.frontend.customization.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

internal class DGRunActionGroup : DefaultActionGroup() {

  /**
   * Without an event, returns the group's own children; otherwise at most the single RunClass
   * action, looked up on every call, or an empty array when it is not registered.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e == null) {
      return super.getChildren(null)
    }

    val action = ActionManager.getInstance().getAction("RunClass")
    return if (action == null) {
      emptyArray()
    }
    else {
      arrayOf(action)
    }
  }
}
