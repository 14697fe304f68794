/*
 * Adjusts registered actions at startup: it removes the GotoClass action and gives GotoSymbol a
 * different text when it is shown in the MainMenu place.
 */
package com.intellij.datagrip.frontend.customization.actions

import com.intellij.datagrip.frontend.customization.DataGripFrontendBundle
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer

internal class DGActionConfigurationCustomizer : ActionConfigurationCustomizer, ActionConfigurationCustomizer.LightCustomizeStrategy {
  override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
    actionRegistrar.unregisterAction("GotoClass")

    // The !! throws if GotoSymbol is not registered. The unstubbed action is fetched so the
    // override applies to the loaded action.
    actionRegistrar.getUnstubbedAction("GotoSymbol")!!.addTextOverride("MainMenu", DataGripFrontendBundle.message("action.DatabaseView.GotoSymbol.MainMenu.text"))
  }
}
