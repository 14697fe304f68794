// Stand-in for the host IDE: its start. Loads the descriptors, runs the action customizers and the
// application-initialized listeners, then publishes app-frame-created and shows the welcome screen.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.plugins.PluginLoader
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.runBlocking

object StandInHost {
  fun start(args: List<String> = emptyList()) {
    PropertiesComponent.getInstance()
    PluginLoader.load()
    runBlocking {
      for (listener in ExtensionPointName<ApplicationInitializedListener>("com.intellij.applicationInitializedListener").extensionList) {
        listener.execute()
      }
    }
    val app = ApplicationManager.getApplication()
    app.invokeAndWait {
      app.messageBus.syncPublisher(AppLifecycleListener.TOPIC).appFrameCreated(args)
    }
  }
}
