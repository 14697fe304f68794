// Stand-in for the host IDE: Search Everywhere tabs (declared by the host) with the tab customizers applied.
package com.intellij.platform.searchEverywhere.frontend

import com.intellij.openapi.extensions.ExtensionPointName

data class SeTabInfo(val priority: Int, val name: String)

interface SeTabsCustomizer {
  /** The tab's new info, or null to hide it. */
  fun customizeTabInfo(tabId: String, info: SeTabInfo): SeTabInfo?
}

object SeTabs {
  /** The shown tabs, highest priority first. */
  fun tabs(): List<Pair<String, SeTabInfo>> {
    val customizers = ExtensionPointName<SeTabsCustomizer>("com.intellij.searchEverywhere.tabsCustomizer").extensionList
    return ExtensionPointName<Any>("com.intellij.searchEverywhereTab").point.adapters.mapNotNull { adapter ->
      val id = adapter.getOrderId()!!
      val info = customizers.fold(SeTabInfo(adapter.attributes.getValue("priority").toInt(), adapter.attributes.getValue("name")) as SeTabInfo?) { info, c ->
        info?.let { c.customizeTabInfo(id, it) }
      }
      info?.let { id to it }
    }.sortedByDescending { it.second.priority }
  }
}
