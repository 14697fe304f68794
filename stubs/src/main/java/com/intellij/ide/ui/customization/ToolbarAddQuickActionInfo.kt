// Stand-in for the host IDE: toolbar quick actions that the toolbar customization offers and applies.
package com.intellij.ide.ui.customization

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.Icon

/** Puts actions at the start of the last group of [groupPath]. */
class GroupStart(vararg val groupPath: String) {
  fun apply(actionIds: List<String>) {
    val manager = ActionManager.getInstance()
    val group = manager.getActionOrStub(groupPath.last()) as DefaultActionGroup
    actionIds.asReversed().forEach { id -> manager.getActionOrStub(id)?.let { group.addFirst(it) } }
  }
}

open class ToolbarAddQuickActionInfo(val actionIDs: List<String>, val name: String, val icon: Icon, val insertStrategy: GroupStart) {
  fun isOffered(groupId: String): Boolean = groupId in insertStrategy.groupPath

  fun apply() = insertStrategy.apply(actionIDs)

  companion object {
    val EP_NAME = ExtensionPointName<ToolbarAddQuickActionInfo>("com.intellij.toolbarQuickAction")
  }
}
