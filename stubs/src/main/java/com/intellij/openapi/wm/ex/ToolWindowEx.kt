// Stand-in for the host IDE: the tool window extras and the tool window topic.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic

abstract class ToolWindowEx : ToolWindow() {
  abstract fun stretchWidth(value: Int)
}

interface ToolWindowManagerListener {
  /**
   * This lists fewer event types than the platform's enum, which names more kinds of change.
   */
  enum class ToolWindowManagerEventType { ActivateToolWindow, HideToolWindow, SetSideToolAndAnchor, SetSplitMode, SetAvailable, ShowToolWindow, StretchWidth }

  fun stateChanged(toolWindowManager: ToolWindowManager) {}
  fun stateChanged(toolWindowManager: ToolWindowManager, toolWindow: ToolWindow, changeType: ToolWindowManagerEventType) {}
  fun toolWindowShown(toolWindow: ToolWindow) {}

  companion object {
    @JvmField
    val TOPIC = Topic("tool windows", ToolWindowManagerListener::class.java)
  }
}
