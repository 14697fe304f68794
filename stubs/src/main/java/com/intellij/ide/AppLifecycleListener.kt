// Stand-in for the host IDE: application start listeners.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}

  companion object {
    @JvmField
    val TOPIC = Topic("application lifecycle", AppLifecycleListener::class.java)
  }
}

interface ApplicationInitializedListener {
  suspend fun execute()
}
