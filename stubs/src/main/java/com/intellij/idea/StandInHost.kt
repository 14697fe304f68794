// Stand-in for the host IDE: its start. Loads the descriptors, runs the action customizers and the
// application-initialized listeners, then publishes app-frame-created and shows the welcome screen.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.plugins.PluginLoader
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.platform.ide.nonModalWelcomeScreen.WelcomeScreen
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.runBlocking

object StandInHost {
  private var started = false

  @Synchronized
  fun start(args: List<String> = emptyList()) {
    if (started) return
    started = true
    PropertiesComponent.getInstance()
    PluginLoader.load()
    runBlocking {
      for (customizer in ExtensionPointName<ActionConfigurationCustomizer>("com.intellij.actionConfigurationCustomizer").extensionList) {
        customizer.customize(ActionManager.getInstance())
      }
      for (listener in ExtensionPointName<ApplicationInitializedListener>("com.intellij.applicationInitializedListener").extensionList) {
        listener.execute()
      }
    }
    val app = ApplicationManager.getApplication()
    app.invokeAndWait {
      app.messageBus.syncPublisher(AppLifecycleListener.TOPIC).appFrameCreated(args)
      WelcomeScreen.show()
    }
  }
}
