// Stand-in for the host IDE: UI settings, stored with the other settings.
package com.intellij.ide.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

class UISettings private constructor() {
  private val store get() = PropertiesComponent.getInstance()

  /**
   * Each write here saves the properties file at once, while the platform's UISettings keeps the
   * value in its state and saves it later.
   */
  var hideToolStripes: Boolean
    get() = store.getBoolean("ui.hideToolStripes", false)
    set(value) = store.setValue("ui.hideToolStripes", value)

  var showNewMainToolbar: Boolean
    get() = store.getBoolean("ui.showNewMainToolbar", true)
    set(value) = store.setValue("ui.showNewMainToolbar", value)

  fun fireUISettingsChanged() = ApplicationManager.getApplication().messageBus.syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this)

  companion object {
    private val instance = UISettings()

    @JvmStatic
    fun getInstance(): UISettings = instance
  }
}

fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: UISettings)

  companion object {
    @JvmField
    val TOPIC = Topic("UI settings", UISettingsListener::class.java)
  }
}
