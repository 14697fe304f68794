// Stand-in for the host IDE: usage grouping rule providers as an extension point.
package com.intellij.usages.rules

import com.intellij.openapi.extensions.ExtensionPointName

interface UsageGroupingRuleProvider {
  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<UsageGroupingRuleProvider>("com.intellij.usageGroupingRuleProvider")
  }
}
