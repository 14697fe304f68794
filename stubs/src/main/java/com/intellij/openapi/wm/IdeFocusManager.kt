// Stand-in for the host IDE: focus requests.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component

class IdeFocusManager {
  /**
   * This ignores forced and returns a Boolean, while the platform's method returns an
   * ActionCallback.
   */
  fun requestFocus(c: Component, forced: Boolean) = c.requestFocusInWindow()

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getInstance(project: Project?) = instance
  }
}
