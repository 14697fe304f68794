// Stand-in for the host IDE: EDT checks.
package com.intellij.util.ui

import javax.swing.SwingUtilities

object EDT {
  @JvmStatic
  fun isCurrentThreadEdt(): Boolean = SwingUtilities.isEventDispatchThread()
}
