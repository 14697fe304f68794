// Stand-in for the host IDE: Search Everywhere item provider factories as an extension point.
package com.intellij.platform.searchEverywhere

import com.intellij.openapi.extensions.ExtensionPointName

interface SeItemsProviderFactory {
  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<SeItemsProviderFactory>("com.intellij.searchEverywhere.itemsProviderFactory")
  }
}
