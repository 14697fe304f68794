// Stand-in for the host IDE: dialogs, each a non-modal JDialog that knows its wrapper.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.SwingUtilities

abstract class DialogWrapper(val project: Project?, title: String) {
  /**
   * Never modal in this stub, so show returns at once, while IntelliJ's DialogWrapper is modal by
   * default and show then blocks.
   */
  val window = JDialog(WindowManager.getInstance().getFrame(project), title, false)

  init {
    window.rootPane.putClientProperty(DialogWrapper::class.java, this)
  }

  protected abstract fun createCenterPanel(): JComponent

  protected fun init() {
    window.contentPane.add(createCenterPanel())
    window.pack()
    window.setLocationRelativeTo(window.owner)
  }

  val isShowing: Boolean get() = window.isShowing

  fun show() {
    window.isVisible = true
  }

  fun close(@Suppress("UNUSED_PARAMETER") exitCode: Int = 0) = window.dispose()

  companion object {
    @JvmStatic
    fun findInstance(c: Component?): DialogWrapper? {
      var cur = c
      while (cur != null) {
        ((cur as? JComponent)?.getClientProperty(DialogWrapper::class.java) as? DialogWrapper)?.let { return it }
        cur = cur.parent ?: (cur as? java.awt.Window)?.owner
      }
      return null
    }
  }
}
