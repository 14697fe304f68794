// Stand-in for the host IDE's Compose icons: the host icon keys used.
package org.jetbrains.jewel.ui.icons

import com.intellij.icons.AllIcons
import org.jetbrains.jewel.ui.icon.PathIconKey

object AllIconsKeys {
  object Actions {
    val Close = PathIconKey("expui/general/close.svg", AllIcons::class.java)
  }
}
