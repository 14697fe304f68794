/*
 * Watches tool window state changes and runs a supplied callback when the "Learn" tool window is
 * found hidden; the kind of change is ignored.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

/**
 * The callback runs on every event that finds "Learn" hidden, so it runs again on later events
 * unless it disconnects this listener.
 */
internal class ScheduleFilesRestoreToolWindowListener(private val applyAndDisconnect: () -> Unit) : ToolWindowManagerListener {
  override fun stateChanged(toolWindowManager: ToolWindowManager,
                            toolWindow: ToolWindow,
                            changeType: ToolWindowManagerListener.ToolWindowManagerEventType) {
    if (toolWindow.id != "Learn") return
    // Restore only once the Learn tool window has been hidden
    if (toolWindow.isVisible) {
      return
    }
    applyAndDisconnect()
  }
}
