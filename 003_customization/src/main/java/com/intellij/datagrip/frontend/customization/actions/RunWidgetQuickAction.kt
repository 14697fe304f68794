/*
 * Declares a toolbar quick action that adds the custom run widget by its ID, with a localized
 * label and the run icon, placed through runActionsStrategy.
 */
package com.intellij.datagrip.frontend.customization.actions

import com.intellij.datagrip.frontend.customization.DataGripFrontendBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.customization.ToolbarAddQuickActionInfo

private class RunWidgetQuickAction : ToolbarAddQuickActionInfo(
  listOf(CUSTOM_RUN_WIDGET),
  DataGripFrontendBundle.message("action.run.widget.text"),
  AllIcons.RunConfigurations.TestState.Run,
  runActionsStrategy,
)
