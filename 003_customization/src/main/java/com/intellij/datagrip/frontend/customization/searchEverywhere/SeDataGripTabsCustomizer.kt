/*
 * Rewrites Search Everywhere tab info per tab ID. The symbol tab gets 801 and a localized code
 * title, and any tab not matched below is returned unchanged.
 */
package com.intellij.datagrip.frontend.customization.searchEverywhere

import com.intellij.datagrip.frontend.customization.DataGripFrontendBundle
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.platform.searchEverywhere.frontend.SeTabInfo
import com.intellij.platform.searchEverywhere.frontend.SeTabsCustomizer

internal class SeDataGripTabsCustomizer : SeTabsCustomizer {
  override fun customizeTabInfo(tabId: String, info: SeTabInfo): SeTabInfo? {
    // The advanced setting is read on every call, and the class tab yields null only while it is
    // off.
    if (!AdvancedSettings.getBoolean("database.goto.class.enabled") && tabId == "ClassSearchEverywhereContributor") {
      return null
    }
    if (tabId == "DbObjectsSEContributor") {
      // Keeps the tab's existing name but replaces its number with Integer.MAX_VALUE - 1.
      return SeTabInfo(Integer.MAX_VALUE - 1, info.name)
    }
    if (tabId == "SymbolSearchEverywhereContributor") {
      return SeTabInfo(801, DataGripFrontendBundle.message("search.everywhere.code"))
    }
    return info
  }
}
