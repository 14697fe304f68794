// Stand-in for the host IDE: bringing a project's frame to the front.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager

object ProjectUtil {
  @JvmStatic
  fun focusProjectWindow(project: Project?, stealFocusIfAppInactive: Boolean) {
    WindowManager.getInstance().getFrame(project)?.apply { toFront(); requestFocus() }
  }
}
