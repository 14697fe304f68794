// Stand-in for the host IDE: Search Everywhere contributors as an extension point.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.extensions.ExtensionPointName

interface SearchEverywhereContributor {
  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<Any>("com.intellij.searchEverywhereContributor")
  }
}
