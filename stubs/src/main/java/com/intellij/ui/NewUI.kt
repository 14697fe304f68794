// Stand-in for the host IDE: the new UI is the only UI of the stand-in.
package com.intellij.ui

object NewUI {
  @JvmStatic
  fun isEnabled(): Boolean = true
}
