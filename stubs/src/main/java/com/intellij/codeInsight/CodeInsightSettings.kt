// Stand-in for the host IDE: editor code insight settings.
package com.intellij.codeInsight

import com.intellij.ide.util.PropertiesComponent

class CodeInsightSettings {
  /**
   * Stored in PropertiesComponent and read as 0 when unset, unlike the platform's
   * CodeInsightSettings, where REFORMAT_ON_PASTE is a plain field starting at INDENT_EACH_LINE.
   */
  @Suppress("PropertyName")
  var REFORMAT_ON_PASTE: Int
    get() = PropertiesComponent.getInstance().getValue("codeInsight.reformatOnPaste")?.toInt() ?: 0
    set(value) = PropertiesComponent.getInstance().setValue("codeInsight.reformatOnPaste", value.toString())

  companion object {
    private val instance = CodeInsightSettings()

    @JvmStatic
    fun getInstance() = instance
  }
}
