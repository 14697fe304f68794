// Stand-in for the host IDE: single-stripe state, kept with the other settings.
package com.intellij.toolWindow

import com.intellij.DynamicBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

object EnableStripeGroup {
  private val store get() = PropertiesComponent.getInstance()

  /** Whether the stripe toggle stands on the main toolbar. */
  @JvmStatic
  fun hasActionOnToolbar(): Boolean {
    val manager = ActionManager.getInstance()
    val toggle = manager.getActionOrStub("EnableStripeGroup") ?: return false
    return (manager.getActionOrStub("MainToolbarRight") as? DefaultActionGroup)?.childActionsOrStubs?.contains(toggle) == true
  }

  /** Tool window names are long outside English, so one stripe serves better there. */
  @JvmStatic
  fun shouldSingleStripeBeEnabled(): Boolean = DynamicBundle.getLocale().language != "en"

  @JvmStatic
  fun isSingleStripeEnabled(): Boolean = store.getBoolean("stripe.single")

  @JvmStatic
  fun setSingleStripeEnabled(value: Boolean) = store.setValue("stripe.single", value)

  @JvmStatic
  fun pinButton(id: String, pinned: Boolean) {
    val ids = store.getValue("stripe.pinned").orEmpty().split(',').filter { it.isNotEmpty() }.toSet()
    store.setValue("stripe.pinned", (if (pinned) ids + id else ids - id).joinToString(","))
  }
}
